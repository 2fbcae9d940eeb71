package org.prideza.AzAuctionHouse.util;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.prideza.AzAuctionHouse.Main;

/**
 * Manager for custom items from popular plugins like ItemsAdder, Oraxen, etc.
 */
public class CustomItemManager {
    
    private final Main plugin;
    
    public CustomItemManager(Main plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Check if ItemsAdder is present
     */
    public boolean isItemsAdderPresent() {
        return Bukkit.getPluginManager().isPluginEnabled("ItemsAdder");
    }
    
    /**
     * Check if Oraxen is present
     */
    public boolean isOraxenPresent() {
        return Bukkit.getPluginManager().isPluginEnabled("Oraxen");
    }
    
    /**
     * Check if ItemEdit is present
     */
    public boolean isItemEditPresent() {
        return Bukkit.getPluginManager().isPluginEnabled("ItemEdit");
    }
    
    /**
     * Get ItemsAdder custom item ID
     */
    public String getItemsAdderID(ItemStack item) {
        // Returns null while ItemsAdder is disabled, even if the item still carries its tag, so
        // such items are then treated as plain items.
        if (!isItemsAdderPresent() || item == null || !item.hasItemMeta()) {
            return null;
        }
        
        try {
            // Read the ID from the persistent data container
            var meta = item.getItemMeta();
            var key = new NamespacedKey("itemsadder", "custom_item_id");
            
            // Only a STRING value under this key counts; a value stored with another type is not
            // found.
            if (meta.getPersistentDataContainer().has(key, PersistentDataType.STRING)) {
                return meta.getPersistentDataContainer().get(key, PersistentDataType.STRING);
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Error getting ItemsAdder ID: " + e.getMessage());
        }
        
        return null;
    }
    
    /**
     * Get Oraxen custom item ID
     */
    public String getOraxenID(ItemStack item) {
        if (!isOraxenPresent() || item == null || !item.hasItemMeta()) {
            return null;
        }
        
        try {
            var meta = item.getItemMeta();
            var key = new NamespacedKey("oraxen", "id");
            
            if (meta.getPersistentDataContainer().has(key, PersistentDataType.STRING)) {
                return meta.getPersistentDataContainer().get(key, PersistentDataType.STRING);
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Error getting Oraxen ID: " + e.getMessage());
        }
        
        return null;
    }
    
    /**
     * Get display name for custom item
     */
    public String getDisplayName(ItemStack item) {
        if (item == null) {
            return "Unknown Item";
        }
        
        // Check for ItemsAdder
        String itemsAdderID = getItemsAdderID(item);
        // Priority is the ItemsAdder ID, then the Oraxen ID, then the item's own display name,
        // then the material name.
        if (itemsAdderID != null) {
            return "§6[IA] §e" + itemsAdderID;
        }
        
        // Check for Oraxen
        String oraxenID = getOraxenID(item);
        if (oraxenID != null) {
            return "§6[Oraxen] §e" + oraxenID;
        }
        
        // Check for custom display name
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            return item.getItemMeta().getDisplayName();
        }
        
        // Fall back to material name
        String materialName = item.getType().name().toLowerCase().replace("_", " ");
        // For example DIAMOND_SWORD becomes "Diamond sword"; only the first letter is capitalised.
        return materialName.substring(0, 1).toUpperCase() + materialName.substring(1);
    }
    
    /**
     * Check if item is a custom/special item
     */
    public boolean isCustomItem(ItemStack item) {
        return getItemsAdderID(item) != null || 
               getOraxenID(item) != null ||
               hasCustomNBT(item);
    }
    
    /**
     * Check if item has custom NBT data
     */
    public boolean hasCustomNBT(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }
        
        var meta = item.getItemMeta();
        
        // Check for common custom item indicators
        var customKeys = new String[]{
            "custom_item", "custom_model_data", "item_id", "custom_id",
            "itemsadder", "oraxen", "itemedit", "customitems"
        };
        
        for (String keyStr : customKeys) {
            // fromString without a colon puts the key in the minecraft namespace, so these look up
            // minecraft:custom_item and so on.
            var key = NamespacedKey.fromString(keyStr);
            if (key != null && meta.getPersistentDataContainer().has(key, PersistentDataType.STRING)) {
                return true;
            }
        }
        
        // Check for custom model data
        if (meta.hasCustomModelData()) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Clone an item and warn if its custom data did not survive the clone
     */
    public ItemStack preserveCustomData(ItemStack original) {
        if (original == null) {
            return null;
        }
        
        ItemStack cloned = original.clone();
        
        // Ensure all metadata is preserved
        if (isCustomItem(original) && !isCustomItem(cloned)) {
            plugin.getLogger().warning("Custom item data may have been lost during cloning!");
        }
        
        return cloned;
    }
    
    /**
     * Add custom item support info to item lore
     */
    public void addCustomItemInfo(ItemStack item) {
        if (!isCustomItem(item)) {
            return;
        }
        
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        
        // A copy of the lore is edited and then written back through setItemMeta, so the change
        // reaches the item.
        List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
        
        // Add custom item indicator
        String itemsAdderID = getItemsAdderID(item);
        if (itemsAdderID != null) {
            // Every call appends these lines again; lines added by an earlier call are not
            // detected.
            lore.add("");
            lore.add("§6⚡ ItemsAdder: §e" + itemsAdderID);
        }
        
        String oraxenID = getOraxenID(item);
        if (oraxenID != null) {
            lore.add("");
            lore.add("§6⚡ Oraxen: §e" + oraxenID);
        }
        
        // The model data is read only when it is set, and no blank separator line is added before
        // it.
        if (meta.hasCustomModelData()) {
            lore.add("§6⚡ Custom Model: §e" + meta.getCustomModelData());
        }
        
        meta.setLore(lore);
        item.setItemMeta(meta);
    }
}
