package org.prideza.AzAuctionHouse.gui;

import java.util.ArrayList;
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
import org.prideza.AzAuctionHouse.util.AuctionManager;
import org.prideza.AzAuctionHouse.util.MoneyFormatter;

/**
 * GUI for confirming an item listing on the auction house
 */
public class SellConfirmGUI {
    private final Main plugin;
    private final AuctionManager auctionManager;
    private final ItemStack itemToSell;
    private final double price;
    private final double durationHours;
    
    // Static map to store player prices temporarily (until they confirm)
    private static final Map<UUID, Double> playerPrices = new HashMap<>();
    private static final Map<UUID, Double> playerDurations = new HashMap<>();
    
    public SellConfirmGUI(Main plugin, ItemStack itemToSell, double price, double durationHours) {
        this.plugin = plugin;
        this.auctionManager = plugin.getAuctionManager();
        this.itemToSell = itemToSell;
        this.price = price;
        this.durationHours = durationHours;
    }
    
    /**
     * Get a stored price for a player during confirmation
     * @param player The player
     * @return The stored price
     */
    public static double getPrice(Player player) {
        return playerPrices.getOrDefault(player.getUniqueId(), -1.0);
    }
    
    /**
     * Get a stored duration for a player during confirmation
     * @param player The player
     * @return The stored duration in hours
     */
    public static double getDuration(Player player) {
        return playerDurations.getOrDefault(player.getUniqueId(), 48.0);
    }
    
    /**
     * Remove a price for a player after confirmation or cancellation
     * @param player The player
     */
    public static void removePrice(Player player) {
        playerPrices.remove(player.getUniqueId());
        playerDurations.remove(player.getUniqueId());
    }
    
    /**
     * Open the confirmation GUI for a player
     * @param player The player to open the GUI for
     */
    public void open(Player player) {
        // Store the price and duration for later
        playerPrices.put(player.getUniqueId(), price);
        playerDurations.put(player.getUniqueId(), durationHours);
        
        // Create inventory with a size of 27 (3 rows)
        String title = plugin.getGUIConfigManager().getMessage("SellConfirmGUI", "titles.sell-confirm", "");
        Inventory inventory = Bukkit.createInventory(null, 27, title);
        
        // Add background glass panes
        ItemStack background = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta backgroundMeta = background.getItemMeta();
        backgroundMeta.setDisplayName(" ");
        background.setItemMeta(backgroundMeta);
        
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, background);
        }
        
        // Create a display item that shows the item being listed and its price
        ItemStack displayItem = itemToSell.clone();
        ItemMeta meta = displayItem.getItemMeta();
        
        List<String> lore = new ArrayList<>();
        if (meta.hasLore() && meta.getLore() != null) {
            lore.addAll(meta.getLore());
        }

        lore.add("");
        String divider = plugin.getGUIConfigManager().getMessage("SellConfirmGUI", "lore.divider", "");
        lore.add(divider);
        String priceFormat = plugin.getGUIConfigManager().getMessageWithReplacements("SellConfirmGUI", "lore.price", "",
                new String[]{"{price}", MoneyFormatter.formatForChat(price)});
        lore.add(priceFormat);
        
        // Format duration in a more readable way
        String durationText;
        if (durationHours < 1) {
            // Minutes
            int minutes = (int) Math.round(durationHours * 60);
            durationText = minutes + " minute" + (minutes != 1 ? "s" : "");
        } else if (durationHours < 24) {
            // Hours
            if (durationHours == Math.floor(durationHours)) {
                // Whole number of hours
                durationText = (int) durationHours + " hour" + ((int) durationHours != 1 ? "s" : "");
            } else {
                // Fractional hours, show one decimal place
                durationText = String.format("%.1f hours", durationHours);
            }
        } else {
            // Days
            double days = durationHours / 24.0;
            if (days == Math.floor(days)) {
                // Whole number of days
                durationText = (int)days + " day" + ((int)days != 1 ? "s" : "");
            } else {
                // Fractional days, show one decimal place
                durationText = String.format("%.1f days", days);
            }
        }
        
        String durationFormat = plugin.getGUIConfigManager().getMessageWithReplacements("SellConfirmGUI", "lore.duration", "",
                new String[]{"{duration}", durationText});
        lore.add(durationFormat);
        lore.add(divider);
        meta.setLore(lore);
        displayItem.setItemMeta(meta);
        
        // Place the display item in the center
        int itemDisplaySlot = plugin.getGUIConfigManager().getInt("SellConfirmGUI", "slots.item-display", 13);
        inventory.setItem(itemDisplaySlot, displayItem);
        
        // Add confirmation button
        ItemStack confirmItem = new ItemStack(Material.LIME_DYE);
        ItemMeta confirmMeta = confirmItem.getItemMeta();
        confirmMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("SellConfirmGUI", "items.confirm", ""));
        confirmMeta.setLore(plugin.getGUIConfigManager().getMessageList("SellConfirmGUI", "lore.confirm-lore", List.of("")));
        confirmItem.setItemMeta(confirmMeta);
        int confirmSlot = plugin.getGUIConfigManager().getInt("SellConfirmGUI", "slots.confirm", 11);
        inventory.setItem(confirmSlot, confirmItem);
        
        // Add cancel button
        ItemStack cancelItem = new ItemStack(Material.RED_DYE);
        ItemMeta cancelMeta = cancelItem.getItemMeta();
        cancelMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("SellConfirmGUI", "items.cancel", ""));
        cancelMeta.setLore(plugin.getGUIConfigManager().getMessageList("SellConfirmGUI", "lore.cancel-lore", List.of("")));
        cancelItem.setItemMeta(cancelMeta);
        int cancelSlot = plugin.getGUIConfigManager().getInt("SellConfirmGUI", "slots.cancel", 15);
        inventory.setItem(cancelSlot, cancelItem);
        
        // Open the inventory
        player.openInventory(inventory);
    }
}
