/*
 * Builds a six-row chest showing the viewing player's auction transactions, fetched from the
 * database on each open, 45 per page. It also shows a stats book and a back button on the bottom
 * row, plus previous/refresh/next buttons when any transactions exist. The page is fixed when the
 * object is constructed, so showing another page means building a new instance and calling open
 * again. Titles, names, lore and most materials are read from the TransactionHistoryGUI section of
 * the GUI config manager, and lore placeholders are filled in before items are placed.
 */
package org.prideza.AzAuctionHouse.gui;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.prideza.AzAuctionHouse.Main;
import org.prideza.AzAuctionHouse.util.MoneyFormatter;
import org.prideza.AzAuctionHouse.util.Transaction;

/**
 * Represents the transaction history GUI for viewing auction house transactions
 */
public class TransactionHistoryGUI {
    /**
     * Supplies the config, database and sound managers that open and its helpers read from.
     */
    private final Main plugin;
    /**
     * Zero-based page index that selects which slice of the transaction list is shown; it is never
     * changed after construction.
     */
    private final int page;
    /**
     * Fills rows 0–4 of the 54-slot chest (slots 0–44), leaving the bottom row (45–53) free for
     * the stats book, navigation and back buttons.
     */
    private static final int ITEMS_PER_PAGE = 45;

    /**
     * Creates a new transaction history GUI for the first page
     * @param plugin The main plugin instance
     */
    public TransactionHistoryGUI(Main plugin) {
        this.plugin = plugin;
        this.page = 0;
    }
    
    /**
     * Creates a new transaction history GUI for a specific page
     * @param plugin The main plugin instance
     * @param page The page number to view
     */
    public TransactionHistoryGUI(Main plugin, int page) {
        this.plugin = plugin;
        this.page = page;
    }

    /**
     * Opens the transaction history GUI for the specified player
     * @param player The player who will view the transaction history
     */
    public void open(Player player) {
        String title = plugin.getGUIConfigManager().getMessage("TransactionHistoryGUI", "titles.transaction-history", "");
        // The inventory has no holder and 54 slots, i.e. six rows of nine.
        Inventory inventory = Bukkit.createInventory(null, 54, title);

        // Queried fresh on every open, so reopening (as the refresh button suggests) reflects
        // transactions recorded since the last view.
        List<Transaction> playerTransactions = plugin.getDatabaseManager().getTransactionsByPlayer(player.getUniqueId());
        
        if (playerTransactions.isEmpty()) {
            ItemStack noTransactions = new ItemStack(Material.BARRIER);
            ItemMeta noTransactionsMeta = noTransactions.getItemMeta();
            noTransactionsMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("TransactionHistoryGUI", "items.no-transactions", ""));
            noTransactionsMeta.setLore(plugin.getGUIConfigManager().getMessageList("TransactionHistoryGUI", "lore.no-transactions-lore", List.of("", "")));
            noTransactions.setItemMeta(noTransactionsMeta);
            // Slot 22 is the middle of the third row; navigation buttons are not added in this
            // branch, only the stats book and back button below.
            inventory.setItem(22, noTransactions);
        } else {
            // Page must be zero or more. Worked example with page 2 and 100 transactions:
            // startIndex = 90 and endIndex = min(135, 100) = 100, so ten entries are shown. A page
            // past the end gives endIndex below startIndex, and the loop adds nothing.
            int startIndex = page * ITEMS_PER_PAGE;
            int endIndex = Math.min(startIndex + ITEMS_PER_PAGE, playerTransactions.size());
            boolean hasNextPage = endIndex < playerTransactions.size();
            boolean hasPrevPage = page > 0;
            
            for (int i = startIndex; i < endIndex; i++) {
                Transaction transaction = playerTransactions.get(i);
                ItemStack displayItem = createTransactionDisplay(transaction, player);
                // Subtracting startIndex maps list positions onto slots 0–44 for every page, e.g.
                // transaction 90 lands in slot 0 on page 2.
                inventory.setItem(i - startIndex, displayItem);
            }
            // Passes the full list size so the helper can work out for itself whether a further
            // page exists.
            addNavigationButtons(inventory, player, playerTransactions.size());
        }

        ItemStack statsBook = new ItemStack(Material.BOOK);
        ItemMeta statsMeta = statsBook.getItemMeta();
        statsMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("TransactionHistoryGUI", "items.stats", ""));
        
        double totalEarnings = 0;
        double totalSpent = 0;
        int itemsSold = 0;
        int itemsBought = 0;
        
        // Totals cover every transaction of the player, not just the current page, so the book
        // shows the same figures on every page.
        for (Transaction transaction : playerTransactions) {
            // The else-if means a transaction where the player is both seller and buyer counts
            // only as a sale; transactions matching neither ID add nothing.
            if (transaction.getSellerId().equals(player.getUniqueId())) {
                totalEarnings += transaction.getPrice();
                itemsSold++;
            } else if (transaction.getBuyerId().equals(player.getUniqueId())) {
                totalSpent += transaction.getPrice();
                itemsBought++;
            }
        }
        
        List<String> statsLore = plugin.getGUIConfigManager().getMessageList("TransactionHistoryGUI", "lore.stats-lore", List.of("", "", "", ""));
        // Replace placeholders in stats lore
        for (int i = 0; i < statsLore.size(); i++) {
            // Each config line is rewritten in place with the formatted money totals and the
            // sold/bought counts; lines without placeholders pass through unchanged.
            String line = statsLore.get(i);
            line = line.replace("{earnings}", MoneyFormatter.formatForChat(totalEarnings));
            line = line.replace("{spent}", MoneyFormatter.formatForChat(totalSpent));
            line = line.replace("{sold}", String.valueOf(itemsSold));
            line = line.replace("{bought}", String.valueOf(itemsBought));
            statsLore.set(i, line);
        }
        statsMeta.setLore(statsLore);
        statsBook.setItemMeta(statsMeta);
        inventory.setItem(45, statsBook);
        
        ItemStack backItem = new ItemStack(plugin.getGUIConfigManager().getMaterial("TransactionHistoryGUI", "materials.back", Material.SPECTRAL_ARROW));
        ItemMeta backMeta = backItem.getItemMeta();
        backMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("TransactionHistoryGUI", "items.back", ""));
        backMeta.setLore(plugin.getGUIConfigManager().getMessageList("TransactionHistoryGUI", "lore.back-lore", List.of("", "")));
        backItem.setItemMeta(backMeta);
        inventory.setItem(53, backItem);
        
        // The inventory is fully populated before it is shown, then the click sound plays.
        player.openInventory(inventory);
        plugin.getSoundManager().playUIClickSound(player);
    }
    
    /**
     * Adds navigation buttons to the inventory
     * @param inventory The inventory to add buttons to
     * @param player The player viewing the GUI
     * @param totalItems The total number of transaction items
     */
    private void addNavigationButtons(Inventory inventory, Player player, int totalItems) {
        // Worked example with page 1 and 90 transactions: (1+1)*45 = 90 is not below 90, so the
        // next button uses the disabled material; with 91 transactions it would be enabled.
        boolean hasPrevPage = page > 0;
        boolean hasNextPage = (page + 1) * ITEMS_PER_PAGE < totalItems;
        
        // Only the material depends on whether a previous page exists. The display name and lore
        // are the same either way.
        Material prevMaterial = hasPrevPage ? plugin.getGUIConfigManager().getMaterial("TransactionHistoryGUI", "materials.prev-page", Material.SPECTRAL_ARROW) : plugin.getGUIConfigManager().getMaterial("TransactionHistoryGUI", "materials.prev-page-disabled", Material.GRAY_DYE);
        ItemStack prevItem = new ItemStack(prevMaterial);
        ItemMeta prevMeta = prevItem.getItemMeta();
        prevMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("TransactionHistoryGUI", "items.prev-page", ""));
        prevMeta.setLore(List.of(""));
        prevItem.setItemMeta(prevMeta);
        inventory.setItem(48, prevItem);
        
        // Placed in slot 49, between the previous (48) and next (50) buttons.
        ItemStack refreshItem = new ItemStack(plugin.getGUIConfigManager().getMaterial("TransactionHistoryGUI", "materials.refresh", Material.REPEATER));
        ItemMeta refreshMeta = refreshItem.getItemMeta();
        refreshMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("TransactionHistoryGUI", "items.refresh", ""));
        refreshMeta.setLore(List.of(""));
        refreshItem.setItemMeta(refreshMeta);
        inventory.setItem(49, refreshItem);
        
        Material nextMaterial = hasNextPage ? plugin.getGUIConfigManager().getMaterial("TransactionHistoryGUI", "materials.next-page", Material.SPECTRAL_ARROW) : plugin.getGUIConfigManager().getMaterial("TransactionHistoryGUI", "materials.next-page-disabled", Material.GRAY_DYE);
        ItemStack nextItem = new ItemStack(nextMaterial);
        ItemMeta nextMeta = nextItem.getItemMeta();
        // The configured next-page name is used only when more transactions remain; otherwise the
        // name is set explicitly rather than left as the material's default.
        if (hasNextPage) {
            nextMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("TransactionHistoryGUI", "items.next-page", ""));
            nextMeta.setLore(List.of(""));
        } else {
            nextMeta.setDisplayName("");
            nextMeta.setLore(List.of(""));
        }
        nextItem.setItemMeta(nextMeta);
        inventory.setItem(50, nextItem);
    }

    /**
     * Creates a display item for a transaction with formatted information
     * @param transaction The transaction to display
     * @param viewer The player viewing the transaction
     * @return The formatted display item
     */
    private ItemStack createTransactionDisplay(Transaction transaction, Player viewer) {
        // Works on a clone, so adding lore never alters the item stack held by the transaction
        // object.
        ItemStack displayItem = transaction.getItem().clone();
        ItemMeta meta = displayItem.getItemMeta();

        List<String> lore = new ArrayList<>();
        // The item's own lore is kept first, and the configured transaction lines are appended
        // after it.
        if (meta.hasLore() && meta.getLore() != null) {
            lore.addAll(meta.getLore());
        }
        
        // Decides the viewer's role. If they sold the item, the counterpart shown is the buyer,
        // otherwise the seller.
        boolean wasSeller = transaction.getSellerId().equals(viewer.getUniqueId());
        String otherPlayerName = wasSeller ? 
            plugin.getDatabaseManager().getPlayerName(transaction.getBuyerId()) : 
            plugin.getDatabaseManager().getPlayerName(transaction.getSellerId());
        
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm");
        // The timestamp is read as epoch milliseconds. It is formatted with the server's default
        // locale and time zone, e.g. a pattern output like "Mar 05, 2024 14:30".
        String formattedDate = dateFormat.format(new Date(transaction.getTimestamp()));

        // Add transaction details from config
        lore.addAll(plugin.getGUIConfigManager().getMessageList("TransactionHistoryGUI", "lore.transaction-item-lore", 
            List.of("", "", "", "", "", "", "")));
        
        // Replace placeholders in the lore
        for (int i = 0; i < lore.size(); i++) {
            // The replacement pass covers every lore line, including the item's original lore, so
            // any of these placeholders already present on the item are substituted too.
            String line = lore.get(i);
            line = line.replace("{price}", MoneyFormatter.formatForChat(transaction.getPrice()));
            line = line.replace("{type}", wasSeller ? "" : "");
            line = line.replace("{other_player}", otherPlayerName);
            line = line.replace("{date}", formattedDate);
            lore.set(i, line);
        }
        
        // The lore must be set on the meta and the meta written back to the clone, or the added
        // lines would not appear on the returned item.
        meta.setLore(lore);
        displayItem.setItemMeta(meta);
        return displayItem;
    }
    
    /**
     * Adds navigation items to the inventory
     * @param inventory The inventory to add items to
     * @param player The player viewing the menu
     * @param hasPrevPage Whether there is a previous page
     * @param hasNextPage Whether there is a next page
     */
    private void addNavigationItems(Inventory inventory, Player player, boolean hasPrevPage, boolean hasNextPage) {
      
        if (hasPrevPage) {
            ItemStack prevItem = new ItemStack(Material.RED_SHULKER_BOX);
            ItemMeta prevMeta = prevItem.getItemMeta();
            prevMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("TransactionHistoryGUI", "items.prev-page", ""));
            prevItem.setItemMeta(prevMeta);
            inventory.setItem(49, prevItem);
        }
        
     
        if (hasNextPage) {
            ItemStack nextItem = new ItemStack(Material.LIME_SHULKER_BOX);
            ItemMeta nextMeta = nextItem.getItemMeta();
            nextMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("TransactionHistoryGUI", "items.next-page", ""));
            nextMeta.setLore(plugin.getGUIConfigManager().getMessageList("TransactionHistoryGUI", "lore.next-page-lore", List.of("", "")));
            nextItem.setItemMeta(nextMeta);
            inventory.setItem(51, nextItem);
        }

        ItemStack refreshItem = new ItemStack(Material.REPEATER);
        ItemMeta refreshMeta = refreshItem.getItemMeta();
        refreshMeta.setDisplayName(plugin.getGUIConfigManager().getMessage("TransactionHistoryGUI", "items.refresh", ""));
        refreshMeta.setLore(plugin.getGUIConfigManager().getMessageList("TransactionHistoryGUI", "lore.refresh-lore", List.of("", "")));
        refreshItem.setItemMeta(refreshMeta);
        inventory.setItem(50, refreshItem);
    }

    /**
     * Returns the page index this instance renders, as fixed at construction.
     */
    public int getPage() {
        return page;
    }
}
