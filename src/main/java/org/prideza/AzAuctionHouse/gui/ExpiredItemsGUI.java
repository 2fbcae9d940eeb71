/*
 * Shows one page of a player's expired auction listings in a 54-slot inventory and records which
 * listing occupies each slot. The constructor fetches the seller's expired items once from the
 * auction manager, and open reuses that list. open slices the list into pages of 45 for slots
 * 0–44, asks the GUI listener to clear and then store slot-to-item mappings, and fills the bottom
 * row with back, previous, refresh, next and claim-all controls. Each listed item is a clone whose
 * lore gains price, age and claim lines.
 */
package org.prideza.AzAuctionHouse.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.prideza.AzAuctionHouse.Main;
import org.prideza.AzAuctionHouse.util.ExpiredAuctionItem;
import org.prideza.AzAuctionHouse.util.MoneyFormatter;

public class ExpiredItemsGUI {
    private final Main plugin;
    /**
     * Zero-based page index; the title shows page + 1, so page 0 appears as 1.
     */
    private final int page;
    private final List<ExpiredAuctionItem> items;
    /**
     * 45 items fill the top five rows (slots 0–44), leaving the last row (45–53) for controls.
     */
    private static final int ITEMS_PER_PAGE = 45;

    public ExpiredItemsGUI(Main plugin, int page, Player player) {
        this.plugin = plugin;
        this.page = page;
        // Fetched once here; open and getItems both work from this same reference.
        this.items = plugin.getAuctionManager().getExpiredItemsBySeller(player.getUniqueId());
    }
    
    public void open(Player player) {
        String title = plugin.getGUIConfigManager().getMessage("ExpiredItemsGUI", "titles.expired-items", "§8Expired Items").replace("{page}", String.valueOf(page + 1));
        Inventory inv = Bukkit.createInventory(null, 54, title);
        
        // Calculate pagination
        int startIndex = page * ITEMS_PER_PAGE;
        int endIndex = Math.min(startIndex + ITEMS_PER_PAGE, items.size());
        
        boolean hasNextPage = endIndex < items.size();
        boolean hasPrevPage = page > 0;
        
        // Clear previous slot mappings for this player before adding new ones
        if (plugin.getGUIListener() != null) {
            plugin.getGUIListener().clearExpiredSlotMappings(player);
        }
        
        // Add expired items
        for (int i = startIndex; i < endIndex; i++) {
            ExpiredAuctionItem item = items.get(i);
            ItemStack display = createExpiredItemDisplay(item, player);
            // The slot is the position within the page, so index 47 on page 1 goes to slot 2.
            int slot = i - startIndex;
            inv.setItem(slot, display);
            
            // Store slot mapping in GUIListener
            if (plugin.getGUIListener() != null) {
                plugin.getGUIListener().setExpiredSlotMapping(player, slot, item);
            }
        }
        
        // Navigation and utility items
        addNavigationItems(inv, player, hasPrevPage, hasNextPage);
        
        player.openInventory(inv);
    }
    
    /**
     * Returns a copy of the stored stack with four lines appended after its existing lore: the
     * divider, the original price formatted for the GUI, the relative expiry age and a claim hint.
     * If the item has no meta the copy is returned unchanged.
     */
    private ItemStack createExpiredItemDisplay(ExpiredAuctionItem expiredItem, Player viewer) {
        ItemStack display = expiredItem.getItem().clone();
        ItemMeta meta = display.getItemMeta();
        
        if (meta != null) {
            List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
            
            // Add a divider line to separate from existing lore
            String divider = plugin.getGUIConfigManager().getMessage("ExpiredItemsGUI", "lore.divider", "");
            lore.add(divider);
            
            // Original price information
            String originalPriceFormat = plugin.getGUIConfigManager().getMessage("ExpiredItemsGUI", "lore.original-price", "§7Original price: §e{price}");
            lore.add(originalPriceFormat.replace("{price}", MoneyFormatter.formatForGUI(expiredItem.getPrice())));
            
            // Expiration date
            String expiredOnFormat = plugin.getGUIConfigManager().getMessage("ExpiredItemsGUI", "lore.expired-on", "§7Expired on: §e{date}");
            lore.add(expiredOnFormat.replace("{date}", formatExpiredDate(expiredItem.getExpirationTime())));
            
            // Instructions
            String clickToClaim = plugin.getGUIConfigManager().getMessage("ExpiredItemsGUI", "lore.click-to-claim", "§7Click §eto claim");
            lore.add(clickToClaim);
            
            meta.setLore(lore);
            display.setItemMeta(meta);
        }
        
        return display;
    }
    
    /**
     * Turns the time since expirationTime into a rough age in the largest fitting unit, truncating
     * down: 90 minutes gives "1 hour ago", 36 hours gives "1 day ago", and 59 seconds gives "0
     * minutes ago". A timestamp in the future gives a negative difference, which takes the minutes
     * branch.
     */
    private String formatExpiredDate(long expirationTime) {
        long now = System.currentTimeMillis();
        long diff = now - expirationTime;
        
        if (diff < TimeUnit.HOURS.toMillis(1)) {
            long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
            return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
        } else if (diff < TimeUnit.DAYS.toMillis(1)) {
            long hours = TimeUnit.MILLISECONDS.toHours(diff);
            return hours + (hours == 1 ? " hour ago" : " hours ago");
        } else {
            long days = TimeUnit.MILLISECONDS.toDays(diff);
            return days + (days == 1 ? " day ago" : " days ago");
        }
    }
    
    /**
     * Fills the control row: back at 47, previous at 48, refresh at 49, next at 50 and claim-all
     * at 53, leaving 45, 46, 51 and 52 empty. Previous and next switch to a gray dye with separate
     * "-disabled" config keys when that direction has no page.
     */
    private void addNavigationItems(Inventory inv, Player player, boolean hasPrevPage, boolean hasNextPage) {
        // Back to Auction House
        ItemStack backItem = new ItemStack(Material.SUNFLOWER);
        ItemMeta backMeta = backItem.getItemMeta();
        if (backMeta != null) {
            String displayName = plugin.getGUIConfigManager().getMessage("ExpiredItemsGUI", "items.back-to-auction", "§eBack to Auction House");
            backMeta.setDisplayName(displayName);
            List<String> lore = new ArrayList<>();
            String loreText = plugin.getGUIConfigManager().getMessage("ExpiredItemsGUI", "lore.back-to-auction", "§7Click to return to auction house");
            lore.add(loreText);
            backMeta.setLore(lore);
            backItem.setItemMeta(backMeta);
        }
        // The back button is placed even when its meta was null, in which case it shows as a plain
        // sunflower with no configured name or lore.
        inv.setItem(47, backItem);
          // Previous Page
        if (hasPrevPage) {
            ItemStack prevItem = new ItemStack(Material.ARROW);
            ItemMeta prevMeta = prevItem.getItemMeta();
            if (prevMeta != null) {
                String displayName = plugin.getGUIConfigManager().getMessage("ExpiredItemsGUI", "items.prev-page", "§c§lPrevious");
                prevMeta.setDisplayName(displayName);
                prevItem.setItemMeta(prevMeta);
            }
            inv.setItem(48, prevItem);
        } else {
            ItemStack disabledPrev = new ItemStack(Material.GRAY_DYE);
            ItemMeta disabledMeta = disabledPrev.getItemMeta();
            if (disabledMeta != null) {
                String displayName = plugin.getGUIConfigManager().getMessage("ExpiredItemsGUI", "items.prev-page-disabled", "§c§lPrevious");
                disabledMeta.setDisplayName(displayName);
                disabledPrev.setItemMeta(disabledMeta);
            }
            inv.setItem(48, disabledPrev);
        }
        
        // Refresh
        ItemStack refreshItem = new ItemStack(Material.LIME_DYE);
        ItemMeta refreshMeta = refreshItem.getItemMeta();
        if (refreshMeta != null) {
            String displayName = plugin.getGUIConfigManager().getMessage("ExpiredItemsGUI", "items.refresh", "§e§lRefresh");
            refreshMeta.setDisplayName(displayName);
            refreshItem.setItemMeta(refreshMeta);
        }
        inv.setItem(49, refreshItem);
          // Next Page
        if (hasNextPage) {
            ItemStack nextItem = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = nextItem.getItemMeta();
            if (nextMeta != null) {
                String displayName = plugin.getGUIConfigManager().getMessage("ExpiredItemsGUI", "items.next-page", "");
                nextMeta.setDisplayName(displayName);
                nextItem.setItemMeta(nextMeta);
            }
            inv.setItem(50, nextItem);
        } else {
            ItemStack disabledNext = new ItemStack(Material.GRAY_DYE);
            ItemMeta disabledMeta = disabledNext.getItemMeta();
            if (disabledMeta != null) {
                String displayName = plugin.getGUIConfigManager().getMessage("ExpiredItemsGUI", "items.next-page-disabled", "");
                disabledMeta.setDisplayName(displayName);
                disabledNext.setItemMeta(disabledMeta);
            }
            inv.setItem(50, disabledNext);
        }
          // Claim All button
        ItemStack claimAllItem = new ItemStack(Material.EMERALD);
        ItemMeta claimAllMeta = claimAllItem.getItemMeta();
        if (claimAllMeta != null) {
            String displayName = plugin.getGUIConfigManager().getMessage("ExpiredItemsGUI", "items.claim-all", "§a§lClaim All");
            claimAllMeta.setDisplayName(displayName);
            List<String> lore = new ArrayList<>();
            String loreText = plugin.getGUIConfigManager().getMessage("ExpiredItemsGUI", "lore.claim-all", "§7Claim all of your expired items");
            lore.add(loreText);
            claimAllMeta.setLore(lore);
            claimAllItem.setItemMeta(claimAllMeta);
        }
        inv.setItem(53, claimAllItem);
    }
    
    public int getPage() {
        return page;
    }
    
    /**
     * Returns the list reference held by this instance, the same one open pages through.
     */
    public List<ExpiredAuctionItem> getItems() {
        return items;
    }
}
