// Stand-in server (stubs/): the ItemMeta behind ItemStack (what a server's item factory makes).
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.serialization.SerializableAs;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Display name, lore, enchantments, custom model data, item flags and custom data. Serialized as
 * "==": ItemMeta with "meta-type" UNSPECIFIC (or TILE_ENTITY for shulker boxes, see MetaShulker).
 */
@SerializableAs("ItemMeta")
public class MetaItem implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Integer customModelData;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private DataContainer data = new DataContainer();

    /** An empty meta of the kind the material takes. */
    public static MetaItem forType(Material type) {
        // Only shulker boxes get their own kind here; Bukkit's item factory also gives many other
        // materials, such as books, potions and skulls, a meta class of their own.
        return type.name().endsWith("SHULKER_BOX") ? new MetaShulker(type) : new MetaItem();
    }

    /** A copy of meta of the kind the material takes (what the kinds share is kept). */
    public static MetaItem asMetaFor(ItemMeta meta, Material type) {
        if (!(meta instanceof MetaItem source)) {
            throw new IllegalArgumentException("Not an ItemMeta of this server: " + meta.getClass().getName());
        }
        MetaItem target = forType(type);
        target.copyFrom(source);
        return target;
    }

    void copyFrom(MetaItem source) {
        displayName = source.displayName;
        lore = source.lore == null ? null : new ArrayList<>(source.lore);
        enchants = new LinkedHashMap<>(source.enchants);
        customModelData = source.customModelData;
        flags = EnumSet.noneOf(ItemFlag.class);
        flags.addAll(source.flags);
        data = source.data.copy();
    }

    public boolean isEmpty() {
        return displayName == null && lore == null && enchants.isEmpty() && customModelData == null
                && flags.isEmpty() && data.isEmpty();
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name == null || name.isEmpty() ? null : name;
    }

    @Override
    public boolean hasLore() {
        return lore != null;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasEnchants() {
        return !enchants.isEmpty();
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(enchants));
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // The restriction flag is ignored here; Bukkit, when it is false, refuses a level outside
        // the enchantment's start-to-max range and returns false.
        Integer old = enchants.put(ench, level);
        return old == null || old != level;
    }

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        if (customModelData == null) {
            throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
        }
        return customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    @Override
    public boolean hasAttributeModifiers() {
        // Always false here; Bukkit returns true when the meta holds attribute modifiers.
        return false;
    }

    @Override
    public Set<ItemFlag> getItemFlags() {
        Set<ItemFlag> copy = EnumSet.noneOf(ItemFlag.class);
        copy.addAll(flags);
        return copy;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        Collections.addAll(flags, itemFlags);
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public MetaItem clone() {
        try {
            MetaItem copy = (MetaItem) super.clone();
            copy.copyFrom(this);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("meta-type", this instanceof MetaShulker ? "TILE_ENTITY" : "UNSPECIFIC");
        if (displayName != null) {
            result.put("display-name", displayName);
        }
        if (lore != null) {
            result.put("lore", new ArrayList<>(lore));
        }
        if (customModelData != null) {
            result.put("custom-model-data", customModelData);
        }
        if (!enchants.isEmpty()) {
            Map<String, Object> names = new LinkedHashMap<>();
            enchants.forEach((enchantment, level) -> names.put(enchantment.getName(), level));
            result.put("enchants", names);
        }
        if (!flags.isEmpty()) {
            List<String> names = new ArrayList<>();
            flags.forEach(flag -> names.add(flag.name()));
            result.put("ItemFlags", names);
        }
        if (!data.isEmpty()) {
            result.put("PublicBukkitValues", data.serialize());
        }
        return result;
    }

    public static MetaItem deserialize(Map<String, Object> args) {
        MetaItem meta;
        if ("TILE_ENTITY".equals(String.valueOf(args.get("meta-type")))) {
            Material block = Material.getMaterial(String.valueOf(args.get("blockMaterial")));
            meta = new MetaShulker(block != null ? block : Material.SHULKER_BOX);
        } else {
            meta = new MetaItem();
        }
        meta.load(args);
        return meta;
    }

    void load(Map<String, Object> args) {
        if (args.get("display-name") != null) {
            setDisplayName(args.get("display-name").toString());
        }
        if (args.get("lore") instanceof List<?> lines) {
            List<String> text = new ArrayList<>();
            lines.forEach(line -> text.add(String.valueOf(line)));
            setLore(text);
        }
        if (args.get("custom-model-data") instanceof Number number) {
            customModelData = number.intValue();
        }
        if (args.get("enchants") instanceof Map<?, ?> names) {
            for (Map.Entry<?, ?> entry : names.entrySet()) {
                String name = entry.getKey().toString();
                Enchantment enchantment = Enchantment.getByName(name);
                if (enchantment == null) {
                    enchantment = Enchantment.getByKey(NamespacedKey.fromString(name.toLowerCase()));
                }
                if (enchantment != null && entry.getValue() instanceof Number level) {
                    enchants.put(enchantment, level.intValue());
                }
            }
        }
        if (args.get("ItemFlags") instanceof List<?> names) {
            for (Object name : names) {
                try {
                    flags.add(ItemFlag.valueOf(String.valueOf(name)));
                } catch (IllegalArgumentException ignored) {
                    // a flag this server does not know
                }
            }
        }
        if (args.get("PublicBukkitValues") instanceof Map<?, ?> values) {
            data.load(values);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        MetaItem other = (MetaItem) obj;
        return Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore)
                && enchants.equals(other.enchants) && Objects.equals(customModelData, other.customModelData)
                && flags.equals(other.flags) && data.equals(other.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, enchants, customModelData, flags, data);
    }

    @Override
    public String toString() {
        // Bukkit's item meta prints its meta type and "_META:" before the map, as in
        // UNSPECIFIC_META:{...}, not "ItemMeta".
        return "ItemMeta" + serialize();
    }
}
