/*
 * Builds a 36-slot chest menu of item-category filters and keeps each player's chosen category in
 * a static map keyed by UUID. The map is shared by every FilterGUI instance and by static callers.
 * open() lays out one icon per entry of FILTER_TYPES. createFilterItem checks each icon against
 * the player's stored filter to mark the selected one. setPlayerFilter and getPlayerFilter write
 * and read that map. matchesFilter is a separate static test that decides whether an ItemStack's
 * Material belongs to a category, mostly by substring checks on the Material's enum name.
 */
package org.prideza.AzAuctionHouse.gui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.prideza.AzAuctionHouse.Main;

public class FilterGUI {
    private final Main plugin;
    /**
     * One entry per player who has picked a category other than "ALL". Absence of a key means
     * "ALL", so the map only grows for non-default choices. Entries are never removed on their
     * own; only setPlayerFilter with "ALL" removes one.
     */
    private static final Map<UUID, String> playerFilters = new HashMap<>();
    
    // Filter types
    private static final String[] FILTER_TYPES = {
        "ALL",
        "WEAPONS",
        "ARMOR", 
        "TOOLS",
        "BLOCKS",
        "FOOD",
        "REDSTONE",
        "DECORATIONS",
        "SHULKERS"
    };
    
    public FilterGUI(Main plugin) {
        this.plugin = plugin;
    }
    
    public void open(Player player) {
        String title = "";
        Inventory inventory = Bukkit.createInventory(null, 36, title); // 4 rows
        
        // Add filter options
        for (int i = 0; i < FILTER_TYPES.length; i++) {
            String filterType = FILTER_TYPES[i];
            ItemStack filterItem = createFilterItem(filterType, player);
            // Offsetting by 9 skips the top row, so the nine types fill slots 9 to 17 exactly
            // (index 0 goes to slot 9, index 8 to slot 17). A tenth type would land in slot 18 on
            // the third row.
            inventory.setItem(i + 9, filterItem); // Start from row 2
        }
        
        // Add back button
        ItemStack backItem = new ItemStack(Material.RED_SHULKER_BOX);
        ItemMeta backMeta = backItem.getItemMeta();
        backMeta.setDisplayName(""); // Back button name
        backMeta.setLore(List.of(""));
        backItem.setItemMeta(backMeta);
        inventory.setItem(27, backItem); // Bottom-left
        
        // Add clear filter button
        ItemStack clearItem = new ItemStack(Material.LIME_SHULKER_BOX);
        ItemMeta clearMeta = clearItem.getItemMeta();
        clearMeta.setDisplayName(""); // Clear filter button name
        clearMeta.setLore(List.of(""));
        clearItem.setItemMeta(clearMeta);
        inventory.setItem(35, clearItem); // Bottom-right
        
        player.openInventory(inventory);
        // The sound plays after openInventory, so it accompanies the menu actually shown.
        plugin.getSoundManager().playUIClickSound(player);
    }
    
    private ItemStack createFilterItem(String filterType, Player player) {
        Material material = getFilterMaterial(filterType);
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        
        // The stored filter is read again for every icon, so all icons reflect the map as it
        // stands when open() runs. A player with no entry reads as "ALL", which makes the CHEST
        // icon the selected one.
        String currentFilter = getPlayerFilter(player);
        boolean isSelected = filterType.equals(currentFilter);
        
        // Configure display name
        String displayName = (isSelected ? "" : "") + getFilterDisplayName(filterType);
        meta.setDisplayName(displayName);
        
        // Configure lore
        List<String> lore = List.of(
            "",
            getFilterDescription(filterType),
            "",
            isSelected ? "" : ""
        );
        meta.setLore(lore);
        
        item.setItemMeta(meta);
        return item;
    }
    
    /**
     * Strings outside the nine handled names fall to BARRIER, so an unknown filter still produces
     * a visible item rather than a null Material.
     */
    private Material getFilterMaterial(String filterType) {
        switch (filterType) {
            case "ALL": return Material.CHEST;
            case "WEAPONS": return Material.DIAMOND_SWORD;
            case "ARMOR": return Material.DIAMOND_CHESTPLATE;
            case "TOOLS": return Material.DIAMOND_PICKAXE;
            case "BLOCKS": return Material.STONE;
            case "FOOD": return Material.BREAD;
            case "REDSTONE": return Material.REDSTONE;
            case "DECORATIONS": return Material.FLOWER_POT;
            case "SHULKERS": return Material.SHULKER_BOX;
            default: return Material.BARRIER;
        }
    }
    
    private String getFilterDisplayName(String filterType) {
        switch (filterType) {
            case "ALL": return "";
            case "WEAPONS": return "";
            case "ARMOR": return "";
            case "TOOLS": return "";
            case "BLOCKS": return "";
            case "FOOD": return "";
            case "REDSTONE": return "";
            case "DECORATIONS": return "";
            case "SHULKERS": return "";
            // For an unrecognised filter the raw key itself is shown in lower case, e.g. "POTIONS"
            // becomes "potions".
            default: return filterType.toLowerCase();
        }
    }
    
    private String getFilterDescription(String filterType) {
        switch (filterType) {
            case "ALL": return "";
            case "WEAPONS": return "";
            case "ARMOR": return "";
            case "TOOLS": return "";
            case "BLOCKS": return "";
            case "FOOD": return "";
            case "REDSTONE": return "";
            case "DECORATIONS": return "";
            case "SHULKERS": return "";
            default: return "";
        }
    }
    
    /**
     * "ALL" is stored as a removal rather than a value, so getPlayerFilter's default of "ALL"
     * reproduces it. Any other string is stored as given, including names the menu does not offer.
     */
    public static void setPlayerFilter(Player player, String filter) {
        if ("ALL".equals(filter)) {
            playerFilters.remove(player.getUniqueId());
        } else {
            playerFilters.put(player.getUniqueId(), filter);
        }
    }
    
    public static String getPlayerFilter(Player player) {
        return playerFilters.getOrDefault(player.getUniqueId(), "ALL");
    }
    
    /**
     * Returns true for "ALL", null, and any string the switch does not recognise, so an unknown
     * filter lets every item through. Otherwise the result depends only on the item's Material,
     * never on its meta, amount or lore.
     */
    public static boolean matchesFilter(ItemStack item, String filter) {
        if ("ALL".equals(filter) || filter == null) {
            return true;
        }
        
        Material material = item.getType();
        String materialName = material.name();
        
        switch (filter) {
            case "WEAPONS":
                // These are name-fragment tests on the enum constant. For example, endsWith("BOW")
                // accepts both BOW and CROSSBOW, and contains("SWORD") accepts every sword
                // material.
                return materialName.contains("SWORD") || 
                       materialName.endsWith("BOW") || 
                       materialName.contains("CROSSBOW") ||
                       materialName.contains("TRIDENT");
                       
            case "ARMOR":
                return materialName.contains("HELMET") ||
                       materialName.contains("CHESTPLATE") ||
                       materialName.contains("LEGGINGS") ||
                       materialName.contains("BOOTS");
                       
            case "TOOLS":
                // contains("AXE") is also true for any PICKAXE name, so pickaxes pass on either
                // test.
                return materialName.contains("PICKAXE") ||
                       materialName.contains("AXE") ||
                       materialName.contains("SHOVEL") ||
                       materialName.contains("HOE");
                       
            case "BLOCKS":
                // BLOCKS and FOOD rely on Material's own isBlock and isEdible flags instead of
                // names, so they cover materials whose names give no hint.
                return material.isBlock();
                
            case "FOOD":
                return material.isEdible();
                
            case "REDSTONE":
                return materialName.contains("REDSTONE") ||
                       materialName.contains("REPEATER") ||
                       materialName.contains("COMPARATOR") ||
                       materialName.contains("PISTON");
                       
            case "DECORATIONS":
                return materialName.contains("FLOWER") ||
                       materialName.contains("PLANT") ||
                       materialName.contains("PAINTING") ||
                       materialName.contains("BANNER");
                       
            case "SHULKERS":
                return materialName.contains("SHULKER_BOX");
                       
            // POTIONS, BOOKS and CRAFTING are not in FILTER_TYPES, so the menu never shows them.
            // They only match when such a string reaches this method from elsewhere, for example
            // through setPlayerFilter.
            case "POTIONS":
                return materialName.contains("POTION");
                       
            case "BOOKS":
                return materialName.contains("BOOK");
                       
            case "CRAFTING":
                // CRAFTING combines suffix tests for any ingot or nugget with an explicit list of
                // six single materials.
                return materialName.endsWith("_INGOT") ||
                       materialName.endsWith("_NUGGET") ||
                       material == Material.STICK ||
                       material == Material.STRING ||
                       material == Material.LEATHER ||
                       material == Material.PAPER ||
                       material == Material.DIAMOND ||
                       material == Material.EMERALD;
                       
            default:
                return true;
        }
    }
}
