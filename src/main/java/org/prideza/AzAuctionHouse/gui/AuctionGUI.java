/*
 * Builds and shows one page of the auction house browser as a six-row chest inventory. A
 * constructor fixes the page index and the listing source: every listing, a per-player list, or a
 * caller-supplied search result. open then drops expired entries and places up to 45 listings in
 * the top five rows. It records with the GUI listener which listing sits in each slot, fills the
 * bottom row with controls and starts the live countdown. Each listing is shown as a clone of its
 * item, with auction details appended to its lore and placeholders filled in.
 */
package org.prideza.AzAuctionHouse.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.prideza.AzAuctionHouse.Main;
import org.prideza.AzAuctionHouse.util.AuctionItem;
import org.prideza.AzAuctionHouse.util.MoneyFormatter;

/**
 * Main auction house GUI
 */
public class AuctionGUI {
    
    private final Main plugin;
    /**
     * Zero-based page index; open shows page + 1 in the title and multiplies it by 45 to find the
     * first listing.
     */
    private final int page;
    /**
     * Listings as captured at construction, still including expired ones; open filters those out
     * each time it runs.
     */
    private final List<AuctionItem> items;
    /**
     * Config key for the inventory title: "titles.auction" for browsing and "titles.search" for
     * search results.
     */
    private final String titlePath;
    
    // Inventory slot layout constants
    private static final int ITEMS_PER_PAGE = 45; // Slots 0-44 for auction items
    
    /**
     * Browses every listing the auction manager holds, in the order it returns them.
     */
    public AuctionGUI(Main plugin, int page) {
        this.plugin = plugin;
        this.page = page;
        this.items = plugin.getAuctionManager().getAllItems();
        this.titlePath = "titles.auction";
    }
    
    /**
     * Uses the list the auction manager builds for this player, so the order can differ from one
     * viewer to another.
     */
    public AuctionGUI(Main plugin, int page, Player player) {
        this.plugin = plugin;
        this.page = page;
        this.items = plugin.getAuctionManager().getSortedItems(player);
        this.titlePath = "titles.auction";
    }
    
    /**
     * Shows a caller-supplied result list, such as a search; it is copied so later changes to the
     * caller's list do not alter this page.
     */
    public AuctionGUI(Main plugin, int page, List<AuctionItem> customItems) {
        this.plugin = plugin;
        this.page = page;
        this.items = new ArrayList<>(customItems);
        this.titlePath = "titles.search";
    }
    
    public void open(Player player) {
        // Create inventory with 54 display slots (6 rows)
        String title = plugin.getGUIConfigManager().getMessage("AuctionGUI", titlePath, "").replace("{page}", String.valueOf(page + 1));
        // The title above has {page} replaced with page + 1, so the zero-based index reads as 1,
        // 2, 3 to players.
        Inventory inventory = Bukkit.createInventory(null, 54, title);
        
        // Filter out expired items from display
        List<AuctionItem> validItems = items.stream()
            .filter(item -> !item.isExpired())
            .toList();
        
        // Calculate pagination for 45 item slots
        int startIndex = page * ITEMS_PER_PAGE;
        // Paging runs on the filtered list, so expired listings take no slot. With 100 valid
        // listings, page 1 gives startIndex 45 and endIndex min(90, 100) = 90, so hasNextPage is
        // true; page 2 covers 90 to 100 and has no next page. On a page past the end, endIndex
        // falls below startIndex, so the loop places nothing and hasNextPage is false.
        int endIndex = Math.min(startIndex + ITEMS_PER_PAGE, validItems.size());
        boolean hasNextPage = endIndex < validItems.size();
        boolean hasPrevPage = page > 0;
        
        // Clear any existing slot mappings for this player
        if (plugin.getGUIListener() != null) {
            // Without this, a slot left empty on this page could still point at a listing from the
            // page shown before.
            plugin.getGUIListener().clearSlotMappings(player);
        }
        
        // Add auction items to slots 0-44
        for (int i = startIndex; i < endIndex; i++) {
            AuctionItem auctionItem = validItems.get(i);
            ItemStack displayItem = createAuctionItemDisplay(auctionItem, player);
            // Subtracting startIndex maps listing 45 on page 1 to slot 0, which keeps listings
            // inside slots 0-44 so they never overlap the control row.
            int slot = i - startIndex; // Slots 0-44
            inventory.setItem(slot, displayItem);
            
            // Store the slot mapping for purchasing
            if (plugin.getGUIListener() != null) {
                plugin.getGUIListener().setSlotMapping(player, slot, auctionItem);
            }
        }
        
        // Add navigation items in the bottom row
        addNavigationItems(inventory, player, hasPrevPage, hasNextPage);
        
        // The inventory opens only after every slot is filled, so the player never sees a
        // half-built page.
        player.openInventory(inventory);
        plugin.getSoundManager().playGUIOpenSound(player);
        
        // Start live countdown updates for this player
        plugin.getLiveCountdownManager().startCountdown(player, page);
    }
    
    /**
     * Builds the shown stack from a clone of the listed item, so the lore edits below touch only
     * the copy. The new lore is the item's own lore, an optional custom-item line, the configured
     * auction lore and one blank line (two for shulker boxes). {price}, {seller} and {time} are
     * then replaced in every line.
     */
    private ItemStack createAuctionItemDisplay(AuctionItem auctionItem, Player viewer) {
        ItemStack displayItem = auctionItem.getItem().clone();
        ItemMeta meta = displayItem.getItemMeta();
        
        // Preserve original lore and add auction info
        List<String> lore = new ArrayList<>();
        // Starting from the existing lore keeps the item's own text above the auction details.
        if (meta.hasLore() && meta.getLore() != null) {
            lore.addAll(meta.getLore());
        }
        
        // Custom item info
        if (plugin.getCustomItemManager().isCustomItem(auctionItem.getItem())) {
            String customItemInfo = plugin.getCustomItemManager().getDisplayName(auctionItem.getItem());
            // The custom-item line is added only when the name differs from "Unknown Item";
            // otherwise the item is shown without it.
            if (!customItemInfo.equals("Unknown Item")) {
                lore.add("");
                lore.add("§6⚡ Custom Item: §e" + customItemInfo);
            }
        }
        
        // Get configurable auction item lore
        List<String> auctionLore = new ArrayList<>(plugin.getGUIConfigManager().getAuctionItemLore());
        
        // Shulker boxes get an extra line
        if (ShulkerPreviewGUI.isShulkerBox(displayItem)) {
            // auctionLore is a copy of the configured lore, so these blank lines are added to the
            // local list and not to the one the config manager returned.
            auctionLore.add("");
            auctionLore.add("");
        } else {
            auctionLore.add("");
        }
        
        // Add all auction info to the lore
        lore.addAll(auctionLore);
        
        // Replace placeholders in lore
        for (int i = 0; i < lore.size(); i++) {
            // Substitution runs over every line, including the item's own lore and the custom-item
            // line, so a {price}, {seller} or {time} token in any of them is replaced too. The
            // time is the remaining milliseconds at the moment the page is built.
            String line = lore.get(i);
            line = line.replace("{price}", MoneyFormatter.formatForChat(auctionItem.getPrice()));
            // The seller's name is looked up from the seller id through the database manager once
            // per lore line.
            line = line.replace("{seller}", plugin.getDatabaseManager().getPlayerName(auctionItem.getSeller()));
            line = line.replace("{time}", formatTimeRemaining(auctionItem.getTimeRemaining()));
            lore.set(i, line);
        }
        
        // The edited meta has to be written back with setItemMeta, or the changes made to it never
        // reach the stack.
        meta.setLore(lore);
        displayItem.setItemMeta(meta);
        
        return displayItem;
    }
    
    /**
     * Fills the bottom row, slots 45-53, with controls and leaves slot 51 empty. Materials, names
     * and lore come from the "AuctionGUI" section of the GUI config, falling back to the given
     * defaults. The sort button's text is the exception: it is built here from the player's
     * current sort mode.
     */
    private void addNavigationItems(Inventory inventory, Player player, boolean hasPrevPage, boolean hasNextPage) {
        // Row 6: slots 45-53 for navigation
        
        // Search Auction - slot 45 (bottom left)  
        ItemStack searchItem = new ItemStack(plugin.getGUIConfigManager().getMaterial("AuctionGUI", "materials.search", Material.COMPASS));
        ItemMeta searchMeta = searchItem.getItemMeta();
        searchMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("AuctionGUI", "items.search", ""));
        searchMeta.setLore(plugin.getGUIConfigManager().getMessageList("AuctionGUI", "lore.search-lore", List.of("", "")));
        searchItem.setItemMeta(searchMeta);
        inventory.setItem(45, searchItem);
        
        // Sort Auction - slot 46
        ItemStack sortItem = new ItemStack(plugin.getGUIConfigManager().getMaterial("AuctionGUI", "materials.sort", Material.HOPPER));
        ItemMeta sortMeta = sortItem.getItemMeta();
        String currentSort = plugin.getAuctionManager().getSortMode(player);
        // The current mode appears both in the name and on the "current" lore line, and the option
        // list below marks it with an arrow through getSortOptionDisplay.
        sortMeta.setDisplayName("§6sᴏʀᴛ: §e" + getSortDisplayName(currentSort));
        
        List<String> sortLore = List.of(
            "",
            "§7ᴄᴜʀʀᴇɴᴛ: §e" + getSortDisplayName(currentSort),
            "",
            "§7ᴏʀᴅᴇʀs:",
            getSortOptionDisplay("time_newest", currentSort),
            getSortOptionDisplay("time_oldest", currentSort),
            getSortOptionDisplay("price_highest", currentSort),
            getSortOptionDisplay("price_lowest", currentSort),
            "",
            "§eʟᴇғᴛ ᴄʟɪᴄᴋ §7ғᴏʀ ᴛʜᴇ ɴᴇxᴛ ᴏʀᴅᴇʀ",
            "§eʀɪɢʜᴛ ᴄʟɪᴄᴋ §7ғᴏʀ ᴛʜᴇ ᴘʀᴇᴠɪᴏᴜs ᴏʀᴅᴇʀ",
            "",
            ""
        );
        sortMeta.setLore(sortLore);
        sortItem.setItemMeta(sortMeta);
        inventory.setItem(46, sortItem);
        
        // Filter - slot 47
        ItemStack filterItem = new ItemStack(plugin.getGUIConfigManager().getMaterial("AuctionGUI", "materials.filter", Material.HOPPER));
        ItemMeta filterMeta = filterItem.getItemMeta();
        filterMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("AuctionGUI", "items.filter", ""));
        filterMeta.setLore(plugin.getGUIConfigManager().getMessageList("AuctionGUI", "lore.filter-lore", List.of("")));
        filterItem.setItemMeta(filterMeta);
        inventory.setItem(47, filterItem);
        
        // Previous Page - slot 48
        ItemStack backItem = new ItemStack(plugin.getGUIConfigManager().getMaterial("AuctionGUI", "materials.back", Material.SPECTRAL_ARROW));
        ItemMeta backMeta = backItem.getItemMeta();
        // The previous and next arrows are placed even when there is no page in that direction;
        // only the name switches to the disabled text from the config.
        if (hasPrevPage) {
            backMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("AuctionGUI", "items.prev-page", ""));
        } else {
            backMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("AuctionGUI", "items.prev-page-disabled", ""));
        }
        backItem.setItemMeta(backMeta);
        inventory.setItem(48, backItem);
        
        // Refresh - slot 49 (center)
        ItemStack refreshItem = new ItemStack(plugin.getGUIConfigManager().getMaterial("AuctionGUI", "materials.refresh", Material.REPEATER));
        ItemMeta refreshMeta = refreshItem.getItemMeta();
        refreshMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("AuctionGUI", "items.refresh", ""));
        
        List<String> refreshLore = new ArrayList<>(plugin.getGUIConfigManager().getMessageList("AuctionGUI", "lore.refresh-lore", List.of("", "", "", "")));
        refreshMeta.setLore(refreshLore);
        refreshItem.setItemMeta(refreshMeta);
        inventory.setItem(49, refreshItem);
        
        // Next Page - slot 50
        ItemStack nextItem = new ItemStack(plugin.getGUIConfigManager().getMaterial("AuctionGUI", "materials.next", Material.SPECTRAL_ARROW));
        ItemMeta nextMeta = nextItem.getItemMeta();
        if (hasNextPage) {
            nextMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("AuctionGUI", "items.next-page", ""));
        } else {
            nextMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("AuctionGUI", "items.next-page-disabled", ""));
        }
        nextItem.setItemMeta(nextMeta);
        inventory.setItem(50, nextItem);
        
        // Expired Items Management - slot 52
        ItemStack expiredItem = new ItemStack(plugin.getGUIConfigManager().getMaterial("AuctionGUI", "materials.expired-items", Material.RED_SHULKER_BOX));
        ItemMeta expiredMeta = expiredItem.getItemMeta();
        expiredMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("AuctionGUI", "items.expired-items", ""));
        expiredMeta.setLore(plugin.getGUIConfigManager().getMessageList("AuctionGUI", "lore.expired-items-lore", 
            Arrays.asList("")));
        expiredItem.setItemMeta(expiredMeta);
        inventory.setItem(52, expiredItem);
        
        // My Listings - slot 53 (bottom right)
        ItemStack listingsItem = new ItemStack(plugin.getGUIConfigManager().getMaterial("AuctionGUI", "materials.my-listings", Material.CHEST));
        ItemMeta listingsMeta = listingsItem.getItemMeta();
        listingsMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("AuctionGUI", "items.my-listings", ""));
        // The count is the number of listings the auction manager holds for this player's id,
        // taken when the page opens.
        int listingsCount = plugin.getAuctionManager().getItemsBySeller(player.getUniqueId()).size();
        
        // Get configurable lore with placeholder replacement
        List<String> listingsLore = plugin.getGUIConfigManager().getMessageList("AuctionGUI", "lore.my-listings-lore", 
            List.of("", "", "", ""));
        // Each configured line gets {listings_count} replaced with that count, so "Listings:
        // {listings_count}" with 3 listings becomes "Listings: 3".
        for (int i = 0; i < listingsLore.size(); i++) {
            listingsLore.set(i, listingsLore.get(i).replace("{listings_count}", String.valueOf(listingsCount)));
        }
        
        listingsMeta.setLore(listingsLore);
        listingsItem.setItemMeta(listingsMeta);
        inventory.setItem(53, listingsItem);
    }
    
    
    /**
     * Formats a remaining duration with at most three units, dropping the smallest as the value
     * grows. 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second and gives "1d 1h 1m"; 3,725,000
     * ms gives "1h 2m 5s"; 45,000 ms gives "45s".
     */
    private String formatTimeRemaining(long milliseconds) {
        // Zero or negative time means the listing has run out, shown in red.
        if (milliseconds <= 0) {
            return "§cExpired";
        }
        
        long days = TimeUnit.MILLISECONDS.toDays(milliseconds);
        // The modulo keeps each unit within its range, so 25 hours in total reads as 1d 1h and not
        // 1d 25h.
        long hours = TimeUnit.MILLISECONDS.toHours(milliseconds) % 24;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60;
        
        if (days > 0) {
            return days + "d " + hours + "h " + minutes + "m";
        } else if (hours > 0) {
            return hours + "h " + minutes + "m " + seconds + "s";
        } else if (minutes > 0) {
            return minutes + "m " + seconds + "s";
        } else {
            return seconds + "s";
        }
    }
    
    
    public int getPage() {
        return page;
    }
    
    /**
     * Returns the list stored at construction, not the filtered view, so it can include expired
     * listings that open hides.
     */
    public List<AuctionItem> getItems() {
        return items;
    }
    
    /**
     * Maps a sort mode key, matched case-insensitively, to its label; any unrecognised mode falls
     * back to the newest-first label.
     */
    private String getSortDisplayName(String sortMode) {
        switch (sortMode.toLowerCase()) {
            case "time_newest": return "ɴᴇᴡᴇsᴛ ғɪʀsᴛ";
            case "time_oldest": return "ᴏʟᴅᴇsᴛ ғɪʀsᴛ";
            case "price_highest": return "ʜɪɢʜᴇsᴛ ᴘʀɪᴄᴇ";
            case "price_lowest": return "ʟᴏᴡᴇsᴛ ᴘʀɪᴄᴇ";
            default: return "ɴᴇᴡᴇsᴛ ғɪʀsᴛ";
        }
    }
    
    /**
     * Builds one line of the sort-order list: the active mode gets a green arrow, and the others
     * are grey with two spaces so the labels line up.
     */
    private String getSortOptionDisplay(String option, String currentSort) {
        if (option.equals(currentSort)) {
            return "§a▶ " + getSortDisplayName(option);
        }
        return "§7  " + getSortDisplayName(option);
    }
}
