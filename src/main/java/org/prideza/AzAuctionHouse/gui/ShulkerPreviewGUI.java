package org.prideza.AzAuctionHouse.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.ShulkerBox;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.prideza.AzAuctionHouse.Main;
import org.prideza.AzAuctionHouse.util.AuctionItem;
import org.prideza.AzAuctionHouse.util.MoneyFormatter;

/**
 * GUI that shows the contents of a shulker box
 */
public class ShulkerPreviewGUI {
    private final Main plugin;
    private final AuctionItem auctionItem;
    
    // Static map for tracking the current item to access
    private static final Map<UUID, AuctionItem> currentAuctionItems = new HashMap<>();
    
    /**
     * Create a new shulker preview GUI
     * @param plugin The main plugin instance
     * @param auctionItem The shulker box auction item
     */
    public ShulkerPreviewGUI(Main plugin, AuctionItem auctionItem) {
        this.plugin = plugin;
        this.auctionItem = auctionItem;
    }
    
    /**
     * Open the GUI for a player
     * @param player The player to open the GUI for
     */
    public void open(Player player) {
        // Store this auction item for the player
        currentAuctionItems.put(player.getUniqueId(), auctionItem);
        
        // Create inventory with size of 54 (6 rows)
        String title = plugin.getGUIConfigManager().getMessage("ShulkerPreviewGUI", "titles.shulker-preview", "");
        Inventory inventory = Bukkit.createInventory(null, 54, title);
        
        // Get the shulker box contents from the item
        ItemStack shulkerItem = auctionItem.getItem();
        if (shulkerItem.getType().toString().contains("SHULKER_BOX") && shulkerItem.getItemMeta() instanceof BlockStateMeta) {
            BlockStateMeta blockMeta = (BlockStateMeta) shulkerItem.getItemMeta();
            if (blockMeta.getBlockState() instanceof ShulkerBox) {
                ShulkerBox shulkerBox = (ShulkerBox) blockMeta.getBlockState();
                
                // Add the shulker contents to the first 27 slots (3 rows)
                for (int i = 0; i < 27; i++) {
                    ItemStack item = shulkerBox.getInventory().getItem(i);
                    if (item != null) {
                        inventory.setItem(i, item.clone());
                    }
                }
            }
        }
        
        // Add price info item in bottom-left (slot 45)
        ItemStack priceInfo = new ItemStack(Material.GOLD_INGOT);
        ItemMeta priceMeta = priceInfo.getItemMeta();
        priceMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("ShulkerPreviewGUI", "items.price", ""));
        priceMeta.setLore(plugin.getGUIConfigManager().getMessageList("ShulkerPreviewGUI", "lore.price-lore", List.of(
            "", ""
        )));
        List<String> priceLore = priceMeta.getLore();
        for (int i = 0; i < priceLore.size(); i++) {
            String line = priceLore.get(i);
            line = line.replace("{price}", MoneyFormatter.formatForChat(auctionItem.getPrice()));
            line = line.replace("{seller}", plugin.getDatabaseManager().getPlayerName(auctionItem.getSeller()));
            priceLore.set(i, line);
        }
        priceMeta.setLore(priceLore);
        priceInfo.setItemMeta(priceMeta);
        inventory.setItem(45, priceInfo);
        
        // Add back button in bottom-center (slot 49)
        ItemStack backItem = new ItemStack(Material.RED_SHULKER_BOX);
        ItemMeta backMeta = backItem.getItemMeta();
        backMeta.setDisplayName("");
        backMeta.setLore(List.of("", ""));
        backItem.setItemMeta(backMeta);
        inventory.setItem(49, backItem);
        
        // Add buy button in bottom-right (slot 51)
        ItemStack buyItem = new ItemStack(Material.LIME_DYE);
        ItemMeta buyMeta = buyItem.getItemMeta();
        buyMeta.setDisplayName("");
        List<String> buyLore = new ArrayList<>();
        buyLore.add("");
        buyLore.add("");
        buyLore.add("");
        buyLore.add("§7ᴘʀɪᴄᴇ: §e" + MoneyFormatter.formatForChat(auctionItem.getPrice()));
        buyLore.add("§7sᴇʟʟᴇʀ: §e" + plugin.getDatabaseManager().getPlayerName(auctionItem.getSeller()));
        buyMeta.setLore(buyLore);
        buyItem.setItemMeta(buyMeta);
        inventory.setItem(51, buyItem);
        
        // Open the inventory for the player
        player.openInventory(inventory);
        
        // Play sound
        plugin.getSoundManager().playUIClickSound(player);
    }
    
    /**
     * Get the auction item being previewed
     * @return The auction item
     */
    public AuctionItem getAuctionItem() {
        return auctionItem;
    }
    
    /**
     * Check if an item is a shulker box
     * @param item The item to check
     * @return true if the item is a shulker box
     */
    public static boolean isShulkerBox(ItemStack item) {
        return item != null && item.getType().toString().contains("SHULKER_BOX");
    }
    
    /**
     * Get current auction item for a player 
     * @param player The player
     * @return The auction item being viewed, or null if none
     */
    public static AuctionItem getCurrentAuctionItem(Player player) {
        return currentAuctionItems.get(player.getUniqueId());
    }
    
    /**
     * Remove current auction item from tracking
     * @param player The player
     */
    public static void removeCurrentAuctionItem(Player player) {
        currentAuctionItems.remove(player.getUniqueId());
    }
}
