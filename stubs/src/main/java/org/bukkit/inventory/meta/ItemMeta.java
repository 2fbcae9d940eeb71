// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

/** The meta of an item stack; ItemStack.getItemMeta gives a copy, setItemMeta stores one. */
public interface ItemMeta extends Cloneable, ConfigurationSerializable {
    boolean hasDisplayName();

    /** The display name, "" when there is none. */
    String getDisplayName();

    /** null or "" removes the display name. */
    void setDisplayName(String name);

    boolean hasLore();

    /** A copy of the lore, null when there is none. */
    List<String> getLore();

    /** null or an empty list removes the lore. */
    void setLore(List<String> lore);

    boolean hasEnchants();

    Map<Enchantment, Integer> getEnchants();

    boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);

    boolean hasCustomModelData();

    int getCustomModelData();

    void setCustomModelData(Integer data);

    boolean hasAttributeModifiers();

    Set<ItemFlag> getItemFlags();

    void addItemFlags(ItemFlag... itemFlags);

    PersistentDataContainer getPersistentDataContainer();

    ItemMeta clone();
}
