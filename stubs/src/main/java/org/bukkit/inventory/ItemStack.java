// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.inventory.meta.ItemMeta;

import standin.MetaItem;

/** A stack of items: material, amount and meta (display name, lore, enchantments, ...). */
public class ItemStack implements Cloneable, ConfigurationSerializable {
    private Material type;
    private int amount;
    /** null while the meta is empty. */
    private MetaItem meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        if (type == null) {
            throw new IllegalArgumentException("Material cannot be null");
        }
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /** A copy of the meta (changes need setItemMeta); null for AIR. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) {
            return null;
        }
        return meta == null ? MetaItem.forType(type) : meta.clone();
    }

    /** Whether the meta differs from an empty one. */
    public boolean hasItemMeta() {
        return meta != null;
    }

    /** Stores a copy of the meta (converted for this material); null clears it. */
    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null || type == Material.AIR) {
            meta = null;
            return itemMeta == null;
        }
        MetaItem copy = MetaItem.asMetaFor(itemMeta, type);
        meta = copy.isEmpty() ? null : copy;
        return true;
    }

    /** Same material and meta; the amount is not compared. */
    public boolean isSimilar(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        return stack == this || (type == stack.type && Objects.equals(meta, stack.meta));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ItemStack other && amount == other.amount && isSimilar(other);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            if (meta != null) {
                copy.meta = meta.clone();
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    /** type, amount (when not 1) and meta (when not empty). */
    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("type", type.name());
        if (amount != 1) {
            result.put("amount", amount);
        }
        if (meta != null) {
            result.put("meta", meta);
        }
        return result;
    }

    public static ItemStack deserialize(Map<String, Object> args) {
        Object typeName = args.get("type");
        Material type = Material.getMaterial(typeName == null ? null : typeName.toString());
        if (type == null) {
            throw new IllegalArgumentException("Unknown material: " + typeName);
        }
        int amount = args.get("amount") instanceof Number n ? n.intValue() : 1;
        ItemStack result = new ItemStack(type, amount);
        if (args.get("meta") instanceof ItemMeta itemMeta) {
            result.setItemMeta(itemMeta);
        }
        return result;
    }

    @Override
    public String toString() {
        return "ItemStack{" + type.name() + " x " + amount + (meta != null ? ", " + meta : "") + "}";
    }
}
