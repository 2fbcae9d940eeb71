/*
 * Builds a three-row confirmation screen for one auction listing at construction. open then
 * registers that listing as the player's pending purchase with the GUI listener and shows the
 * screen. The listing's item sits in the middle slot 13, between a confirm button at 11 and a
 * cancel button at 15, with grey panes in every other slot; this class itself handles no clicks.
 */
package org.prideza.AzAuctionHouse.gui;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.prideza.AzAuctionHouse.Main;
import org.prideza.AzAuctionHouse.util.AuctionItem;

/**
 * GUI for confirming auction item purchases
 */
public class BuyConfirmGUI {
    
    private final Main plugin;
    private final AuctionItem auctionItem;
    /**
     * Assigned by createGUI during construction, so it is set once the constructor returns.
     */
    private Inventory inventory;
    
    public BuyConfirmGUI(Main plugin, AuctionItem auctionItem) {
        this.plugin = plugin;
        this.auctionItem = auctionItem;
        // The inventory is built once here and open shows this same inventory, so values such as
        // the price are fixed when the object is created.
        createGUI();
    }
    
    private void createGUI() {
        String title = plugin.getGUIConfigManager().getMessage("BuyConfirmGUI", "titles.buy-confirm", "");
        inventory = Bukkit.createInventory(null, 27, title);
        
        // Fill with glass panes first
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName(" ");
        filler.setItemMeta(fillerMeta);
        
        // All 27 slots get the filler first, so the preview and buttons below overwrite only their
        // own slots.
        for (int i = 0; i < 27; i++) {
            inventory.setItem(i, filler);
        }
        
        // Center item (slot 13) - Purchase preview
        if (auctionItem != null && auctionItem.getItem() != null) {
            // When there is no listing or its item is null, slot 13 keeps its pane.
            inventory.setItem(13, auctionItem.getItem());
        }
        
        // Confirm button (slot 11) - Lime dye
        ItemStack confirmItem = new ItemStack(Material.LIME_DYE);
        ItemMeta confirmMeta = confirmItem.getItemMeta();
        confirmMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("BuyConfirmGUI", "items.confirm", ""));
        // The default lore shows the price with two decimals, so 12.5 appears as "12.50", or
        // "0.00" when there is no listing; it is used only when the config gives no list.
        List<String> confirmLore = plugin.getGUIConfigManager().getMessageList("BuyConfirmGUI", "items.confirm-lore", 
            Arrays.asList("", "§7ᴄʟɪᴄᴋ ᴛᴏ ʙᴜʏ ᴛʜɪs ɪᴛᴇᴍ", "§7ᴘʀɪᴄᴇ: §e" + (auctionItem != null ? String.format("%.2f", auctionItem.getPrice()) : "0.00"), ""));
        confirmMeta.setLore(confirmLore);
        confirmItem.setItemMeta(confirmMeta);
        inventory.setItem(11, confirmItem);
        
        // Cancel button (slot 15) - Red dye
        ItemStack cancelItem = new ItemStack(Material.RED_DYE);
        ItemMeta cancelMeta = cancelItem.getItemMeta();
        cancelMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("BuyConfirmGUI", "items.cancel", ""));
        List<String> cancelLore = plugin.getGUIConfigManager().getMessageList("BuyConfirmGUI", "items.cancel-lore", 
            Arrays.asList("", ""));
        cancelMeta.setLore(cancelLore);
        cancelItem.setItemMeta(cancelMeta);
        inventory.setItem(15, cancelItem);
    }
    
    public void open(Player player) {
        // Set pending purchase before opening
        if (plugin.getGUIListener() != null) {
            // Without a GUI listener the screen still opens, but no pending purchase is recorded.
            plugin.getGUIListener().setPendingPurchase(player, auctionItem);
        }
        
        player.openInventory(inventory);
    }
    
    public AuctionItem getAuctionItem() {
        return auctionItem;
    }
}
