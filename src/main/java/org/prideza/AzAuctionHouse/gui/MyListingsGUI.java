/*
 * Shows the viewing player's own unexpired auction listings in a 54-slot chest, one page at a
 * time. Each instance is fixed to one zero-based page, so moving between pages means creating a
 * new instance. open() asks the auction manager for the player's listings, drops expired ones and
 * places up to 45 per page in slots 0 to 44. It renders each listing through
 * createMyListingDisplay and puts navigation buttons in the bottom row. Item names and lore come
 * from the GUI config manager under the "MyListingsGUI" section, with inline fallbacks.
 */
package org.prideza.AzAuctionHouse.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.prideza.AzAuctionHouse.Main;
import org.prideza.AzAuctionHouse.util.AuctionItem;
import org.prideza.AzAuctionHouse.util.MoneyFormatter;

public class MyListingsGUI {
    private final Main plugin;
    /**
     * Zero-based, but shown to the player as page + 1 through the {page} placeholder.
     */
    private final int page;
    private final List<AuctionItem> items;
    
    /**
     * 45 slots is five full rows of nine, leaving the sixth row (slots 45 to 53) for buttons.
     */
    private static final int ITEMS_PER_PAGE = 45;
    
    public MyListingsGUI(Main plugin) {
        this.plugin = plugin;
        this.page = 0;
        this.items = new ArrayList<>();
    }
    
    public MyListingsGUI(Main plugin, int page) {
        this.plugin = plugin;
        this.page = page;
        this.items = new ArrayList<>();
    }
    
    public void open(Player player) {
        String title = plugin.getGUIConfigManager().getMessage("MyListingsGUI", "titles.my-listings", "").replace("{page}", String.valueOf(page + 1));
        Inventory inventory = Bukkit.createInventory(null, 54, title);
        
        // Get player's listings
        List<AuctionItem> playerItems = plugin.getAuctionManager().getItemsBySeller(player.getUniqueId())
            .stream().filter(item -> !item.isExpired()).collect(Collectors.toList());
        
        // With no unexpired listings, only the slot-22 marker and the slot-53 button are placed,
        // and no navigation buttons are added.
        if (playerItems.isEmpty()) {
            // No listings message
            ItemStack noListings = new ItemStack(Material.BARRIER);
            ItemMeta noListingsMeta = noListings.getItemMeta();
            noListingsMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("MyListingsGUI", "items.no-listings", ""));
            noListingsMeta.setLore(plugin.getGUIConfigManager().getMessageList("MyListingsGUI", "lore.no-listings-lore", 
                List.of("", "")));
            noListings.setItemMeta(noListingsMeta);
            inventory.setItem(22, noListings); // Center of GUI
        } else {
            // Calculate pagination
            int startIndex = page * ITEMS_PER_PAGE;
            // Example with 100 listings: page 1 gives start 45 and end 90, so hasNextPage is true.
            // Page 2 gives 90 to 100 and no next page. A page past the end makes start greater
            // than end, so the loop places nothing.
            int endIndex = Math.min(startIndex + ITEMS_PER_PAGE, playerItems.size());
            boolean hasNextPage = endIndex < playerItems.size();
            boolean hasPrevPage = page > 0;
            
            // Add items
            for (int i = startIndex; i < endIndex; i++) {
                AuctionItem auctionItem = playerItems.get(i);
                ItemStack displayItem = createMyListingDisplay(auctionItem, player);
                // Subtracting startIndex maps each page's first listing to slot 0, whatever page
                // is shown.
                inventory.setItem(i - startIndex, displayItem);
            }
            
            // Add navigation items
            addNavigationItems(inventory, player, hasPrevPage, hasNextPage);
        }
        
        // Add back button
        ItemStack backItem = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = backItem.getItemMeta();
        backMeta.setDisplayName(""); // Back button name
        backMeta.setLore(List.of("")); // Back button lore
        backItem.setItemMeta(backMeta);
        // Slot 53 is filled in both branches, so the player can leave even from an empty listing
        // page.
        inventory.setItem(53, backItem);
        
        player.openInventory(inventory);
        plugin.getSoundManager().playUIClickSound(player);
    }
    
    private void addNavigationButtons(Inventory inventory, Player player, int totalItems) {
        boolean hasPrevPage = page > 0;
        boolean hasNextPage = (page + 1) * ITEMS_PER_PAGE < totalItems;
        
        // Back button
        ItemStack backItem = new ItemStack(Material.RED_SHULKER_BOX);
        ItemMeta backMeta = backItem.getItemMeta();
        backMeta.setDisplayName(""); // Back button name
        backMeta.setLore(List.of(""));
        backItem.setItemMeta(backMeta);
        inventory.setItem(49, backItem);
        
        // Refresh button
        ItemStack refreshItem = new ItemStack(Material.REPEATER);
        ItemMeta refreshMeta = refreshItem.getItemMeta();
        refreshMeta.setDisplayName(""); // Refresh button name
        refreshMeta.setLore(List.of(""));
        refreshItem.setItemMeta(refreshMeta);
        inventory.setItem(50, refreshItem);
        
        // Next page button
        ItemStack nextItem = new ItemStack(Material.LIME_SHULKER_BOX);
        ItemMeta nextMeta = nextItem.getItemMeta();
        if (hasNextPage) {
            nextMeta.setDisplayName(""); // Next page button name
            nextMeta.setLore(List.of(""));
        } else {
            nextMeta.setDisplayName("");
            nextMeta.setLore(List.of(""));
        }
        nextItem.setItemMeta(nextMeta);
        inventory.setItem(51, nextItem);
    }
    
    private ItemStack createMyListingDisplay(AuctionItem auctionItem, Player owner) {
        // Working on a clone keeps the added lore off the ItemStack held by the AuctionItem.
        ItemStack displayItem = auctionItem.getItem().clone();
        ItemMeta meta = displayItem.getItemMeta();
        
        List<String> lore = new ArrayList<>();
        // The item's existing lore is kept first, and the config lines are appended beneath it.
        if (meta.hasLore() && meta.getLore() != null) {
            lore.addAll(meta.getLore());
        }
        
        lore.addAll(plugin.getGUIConfigManager().getMessageList("MyListingsGUI", "lore.my-item-lore", List.of(
            "",
            "",
            "",
            "",
            "",
            "",
            ""
        )));
        
        // Replace placeholders
        for (int i = 0; i < lore.size(); i++) {
            // Placeholders are replaced in every line, including the item's own original lore. Any
            // "{price}", "{status}" or "{time}" text already on the item is therefore rewritten
            // too.
            String line = lore.get(i);
            line = line.replace("{price}", MoneyFormatter.formatForChat(auctionItem.getPrice()));
            // Listings reaching here were filtered as unexpired in open(), so this shows the
            // active text unless a listing expires between that filter and this call.
            line = line.replace("{status}", auctionItem.isExpired() ? "§cExpired" : "§aActive");
            line = line.replace("{time}", formatTimeRemaining(auctionItem.getTimeRemaining()));
            lore.set(i, line);
        }
        
        meta.setLore(lore);
        displayItem.setItemMeta(meta);
        return displayItem;
    }
    
    /**
     * The previous and next buttons are only placed when they apply, so on a single page slots 49
     * and 51 stay empty. The refresh button at slot 50 is always added.
     */
    private void addNavigationItems(Inventory inventory, Player player, boolean hasPrevPage, boolean hasNextPage) {
        // Previous page button
        if (hasPrevPage) {
            ItemStack prevItem = new ItemStack(Material.RED_SHULKER_BOX);
            ItemMeta prevMeta = prevItem.getItemMeta();
            prevMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("MyListingsGUI", "items.prev-page", ""));
            prevMeta.setLore(List.of("", ""));
            prevItem.setItemMeta(prevMeta);
            inventory.setItem(49, prevItem);
        }
        
        // Next page button
        if (hasNextPage) {
            ItemStack nextItem = new ItemStack(Material.LIME_SHULKER_BOX);
            ItemMeta nextMeta = nextItem.getItemMeta();
            nextMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("MyListingsGUI", "items.next-page", ""));
            nextMeta.setLore(List.of(""));
            nextItem.setItemMeta(nextMeta);
            inventory.setItem(51, nextItem);
        }
        
        // Refresh button
        ItemStack refreshItem = new ItemStack(Material.REPEATER);
        ItemMeta refreshMeta = refreshItem.getItemMeta();
        refreshMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("MyListingsGUI", "items.refresh", ""));
        refreshMeta.setLore(plugin.getGUIConfigManager().getMessageList("MyListingsGUI", "lore.refresh-lore", List.of("", "")));
        refreshItem.setItemMeta(refreshMeta);
        inventory.setItem(50, refreshItem);
    }
    
    private String formatTimeRemaining(long milliseconds) {
        // Zero or negative remaining time returns the expired text instead of a "0m" duration.
        if (milliseconds <= 0) return "\u00a7cExpired";
        
        long days = TimeUnit.MILLISECONDS.toDays(milliseconds);
        // The modulo keeps only the remainder below the next larger unit. For example, 90,061,000
        // ms is 1 day, 1 hour, 1 minute and 1 second, which gives "1d 1h". 3,660,000 ms gives "1h
        // 1m", and anything under a minute but above zero gives "0m".
        long hours = TimeUnit.MILLISECONDS.toHours(milliseconds) % 24;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds) % 60;
        
        if (days > 0) {
            return days + "d " + hours + "h";
        } else if (hours > 0) {
            return hours + "h " + minutes + "m";
        } else {
            return minutes + "m";
        }
    }
    
    public int getPage() {
        return page;
    }
}
