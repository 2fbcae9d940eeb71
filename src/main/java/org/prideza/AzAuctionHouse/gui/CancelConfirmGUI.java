/*
 * Builds and shows a 54-slot confirmation screen for withdrawing one auction listing. The
 * constructor binds the plugin and the listing, and open assembles the inventory for a given
 * player. It lays a filler of gray panes, puts the listing's item in slot 13 with its lore
 * extended and prices filled in, and places three configured buttons at slots 29, 22 and 33. It
 * then opens the inventory and plays the click sound, taking all visible text from the GUI config
 * manager under the "CancelConfirmGUI" section.
 */
package org.prideza.AzAuctionHouse.gui;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.prideza.AzAuctionHouse.Main;
import org.prideza.AzAuctionHouse.util.AuctionItem;
import org.prideza.AzAuctionHouse.util.MoneyFormatter;

public class CancelConfirmGUI {
    private final Main plugin;
    /**
     * The listing this dialog is about; open reads its item and price, and getAuctionItem hands it
     * back.
     */
    private final AuctionItem auctionItem;

    public CancelConfirmGUI(Main plugin, AuctionItem auctionItem) {
        this.plugin = plugin;
        this.auctionItem = auctionItem;
    }

    public void open(Player player) {
        // Get title from config
        String title = plugin.getGUIConfigManager().getMessage("CancelConfirmGUI", "titles.cancel-confirm", "");
        // Passing null as the holder creates an inventory not tied to any block or entity.
        Inventory inv = Bukkit.createInventory(null, 54, title);

        // Fill background with gray stained glass panes for empty slots
        ItemStack grayPane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta grayMeta = grayPane.getItemMeta();
        // A single space as the display name keeps the filler panes from showing a visible name.
        grayMeta.setDisplayName(" ");
        grayPane.setItemMeta(grayMeta);
        for (int i = 0; i < 54; i++) {
            // Only fill empty slots, not already used for item, confirm, info, cancel
            if (i != 13 && i != 22 && i != 29 && i != 31 && i != 33) inv.setItem(i, grayPane);
        }

        // Show item in center (slot 13)
        ItemStack displayItem = auctionItem.getItem().clone();
        ItemMeta meta = displayItem.getItemMeta();
        List<String> lore = new ArrayList<>();

        // Get existing lore from the item if it exists
        if (meta.hasLore() && meta.getLore() != null) {
            lore.addAll(meta.getLore());
        }

        // Default item lore that will be included in every item cancellation
        List<String> itemLore = plugin.getGUIConfigManager().getMessageList("CancelConfirmGUI", "lore.item-cancel-lore", List.of(
            "", "", "", "", "", ""
        ));
        // Config lore is appended after any lore the item already carries, so the item's own text
        // comes first.
        lore.addAll(itemLore);
        
        // Process lore lines to replace {price} if present
        for (int i = 0; i < lore.size(); i++) {
            String line = lore.get(i);
            line = line.replace("{price}", MoneyFormatter.formatForChat(auctionItem.getPrice()));
            lore.set(i, line);
        }
        meta.setLore(lore);
        displayItem.setItemMeta(meta);
        inv.setItem(13, displayItem);

        // Confirm button (left)
        ItemStack confirm = new ItemStack(Material.LIME_DYE);
        ItemMeta confirmMeta = confirm.getItemMeta();
        confirmMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("CancelConfirmGUI", "items.confirm", ""));
        confirmMeta.setLore(plugin.getGUIConfigManager().getMessageList("CancelConfirmGUI", "lore.confirm-lore", List.of(
            "",
            ""
        )));
        confirm.setItemMeta(confirmMeta);
        inv.setItem(29, confirm);

        // Info button (center)
        ItemStack info = new ItemStack(Material.BOOK);
        ItemMeta infoMeta = info.getItemMeta();
        infoMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("CancelConfirmGUI", "items.info", ""));
        infoMeta.setLore(plugin.getGUIConfigManager().getMessageList("CancelConfirmGUI", "lore.info-lore", List.of(
            "",
            "",
            "",
            "",
            "",
            ""
        )));
        info.setItemMeta(infoMeta);
        inv.setItem(22, info);

        // Cancel button (right)
        ItemStack cancel = new ItemStack(Material.RED_DYE);
        ItemMeta cancelMeta = cancel.getItemMeta();
        cancelMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("CancelConfirmGUI", "items.cancel", ""));
        cancelMeta.setLore(plugin.getGUIConfigManager().getMessageList("CancelConfirmGUI", "lore.cancel-lore", List.of(
            "",
            ""
        )));
        cancel.setItemMeta(cancelMeta);
        inv.setItem(33, cancel);

        player.openInventory(inv);
        plugin.getSoundManager().playUIClickSound(player);
    }

    /**
     * Returns the listing fixed at construction, so code holding this dialog can tell which
     * listing a confirmation refers to.
     */
    public AuctionItem getAuctionItem() {
        return auctionItem;
    }
}
