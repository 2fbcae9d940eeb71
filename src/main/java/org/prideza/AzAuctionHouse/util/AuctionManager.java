/*
 * Keeps the auction house's active listings and each seller's expired, unclaimed items in memory,
 * and writes every change back through the plugin's YAML storage manager. A listing enters through
 * addItem and leaves in one of three ways: buyItem sells it, cleanupExpiredAuctions moves it into
 * the seller's expired list, or a return method gives it back to the seller. Listings past their
 * expiration time that no sweep has moved yet are treated as expired on the fly by
 * getExpiredItemsBySeller and both return methods. Per-player sort mode, fastbuy flag and search
 * results are also held here for the GUI. Stored listings are loaded in the constructor, and each
 * mutating method saves straight away.
 */
package org.prideza.AzAuctionHouse.util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.prideza.AzAuctionHouse.Main;
import org.prideza.AzAuctionHouse.gui.FilterGUI;

public class AuctionManager {
    /**
     * Active listings keyed by listing UUID; buyItem compares the instance stored here by
     * reference, so replacing an entry makes older references unbuyable.
     */
    private final Map<UUID, AuctionItem> items = new ConcurrentHashMap<>();
    /**
     * Expired items grouped by seller UUID; the methods below drop a seller's key as soon as its
     * list becomes empty, so no empty lists are left behind.
     */
    private final Map<UUID, List<ExpiredAuctionItem>> expiredItems = new ConcurrentHashMap<>();
    private final Map<UUID, UUID> lastClickedItems = new HashMap<>();
    private final Map<UUID, Boolean> reopenMenuAfterPurchase = new HashMap<>();
    private final Map<UUID, List<AuctionItem>> searchResults = new HashMap<>();
    private final Map<UUID, Boolean> sortPreferences = new HashMap<>();
    private final Map<UUID, Boolean> sortByTimePreferences = new HashMap<>();
    private final Map<UUID, Boolean> sortByNewestPreferences = new HashMap<>();
    /**
     * Missing players read as false through getFastbuyPreference.
     */
    private final Map<UUID, Boolean> fastbuyPreferences = new HashMap<>();
    /**
     * Holds one of time_newest, time_oldest, price_highest or price_lowest; a missing entry reads
     * as time_newest.
     */
    private final Map<UUID, String> sortModePreferences = new HashMap<>();
    private final Main plugin;
    private final NamespacedKey itemUUIDKey;
    private final UUIDDataType uuidDataType = new UUIDDataType();
    private final DatabaseManager databaseManager;
    private final File dataFile;
    private final File transactionsFolder;
    /**
     * Days an expired item is kept after its expiration time before cleanupOldExpiredItems drops
     * it.
     */
    private long expiredItemRetentionDays;

    /**
     * Fields are assigned before the load calls because loading uses the plugin's storage manager
     * and logger, and the retention setting must be read before any cleanup runs.
     */
    public AuctionManager(Main plugin) {
        this.plugin = plugin;
        this.itemUUIDKey = new NamespacedKey(plugin, "auction_item_uuid");
        this.databaseManager = plugin.getDatabaseManager();
        this.dataFile = new File(plugin.getDataFolder(), "data.db");
        this.transactionsFolder = new File(plugin.getDataFolder(), "transactions");
        // Makes sure the transactions directory exists, creating parent directories too.
        if (!transactionsFolder.exists()) {
            transactionsFolder.mkdirs();
        }
        // Falls back to 31 days when the config key is absent.
        this.expiredItemRetentionDays = plugin.getConfig().getLong("plugin.expired-item-retention-days", 31);
        loadAuctions();
        loadExpiredAuctions();
        loadPlayerPreferences();
    }

    /**
     * The caller supplies the listing UUID, so it must be unique; a reused UUID silently replaces
     * the existing listing in the map.
     */
    public UUID addItem(UUID itemUUID, UUID seller, ItemStack item, double price, int expirationMinutes) {
        long currentTime = System.currentTimeMillis();
        // Multiplies as long to avoid int overflow; for example 120 minutes gives 120 × 60,000 =
        // 7,200,000 ms after the current time.
        long expirationTime = currentTime + (expirationMinutes * 60L * 1000L);

        AuctionItem auctionItem = new AuctionItem(
                itemUUID,
                seller,
                item,
                price,
                currentTime,
                expirationTime);

        items.put(itemUUID, auctionItem);
        // Rewrites all active listings to storage before any notification goes out, so the listing
        // is persisted even if a notifier fails.
        saveAuctions();

        // Send webhook notification
        String materialName = ItemSerializer.getItemDisplayName(item);
        String durationFormatted;
        // Integer division drops leftover minutes: 90 minutes shows as "1h", while 45 minutes
        // shows as "45m".
        if (expirationMinutes >= 60) {
            durationFormatted = (expirationMinutes / 60) + "h";
        } else {
            durationFormatted = expirationMinutes + "m";
        }

        plugin.getWebhookSender().sendWebhook(
                "item-listed",
                plugin.getDatabaseManager().getPlayerName(seller),
                item.getType().name(),
                materialName,
                item.getAmount(),
                MoneyFormatter.formatForChat(price),
                durationFormatted,
                "");

        // Send action bar notification for item listing
        String sellerName = plugin.getDatabaseManager().getPlayerName(seller);
        String formattedPrice = MoneyFormatter.formatForChat(price);
        int amount = item.getAmount();
        plugin.getActionBarManager().sendAuctionListingNotification(sellerName, amount, materialName, formattedPrice);

        return itemUUID;
    }

    /**
     * Returns false when the UUID is not listed, so of two callers racing for the same listing
     * only the first removal succeeds; buyItem depends on this.
     */
    public boolean removeItem(UUID itemUUID) {
        if (items.remove(itemUUID) != null) {

            // Remove from YAML storage
            plugin.getYamlStorageManager().removeAuctionItem(itemUUID.toString());
            plugin.getYamlStorageManager().saveAll();
            return true;
        }
        return false;
    }

    /**
     * Searches every seller's list and stops at the first match, because expired-item UUIDs are
     * assumed to be unique across sellers.
     */
    public boolean removeExpiredItem(UUID itemUUID) {
        for (Map.Entry<UUID, List<ExpiredAuctionItem>> entry : expiredItems.entrySet()) {
            List<ExpiredAuctionItem> playerItems = entry.getValue();
            ExpiredAuctionItem itemToRemove = null;

            for (ExpiredAuctionItem item : playerItems) {
                if (item.getItemUUID().equals(itemUUID)) {
                    itemToRemove = item;
                    break;
                }
            }

            if (itemToRemove != null) {
                playerItems.remove(itemToRemove);
                if (playerItems.isEmpty()) {
                    expiredItems.remove(entry.getKey());
                }
                saveExpiredAuctions();
                return true;
            }
        }
        return false;
    }

    /**
     * Looks in the player's stored expired list first, then falls back to an active listing owned
     * by the player that is past expiration but has not yet been swept.
     */
    public boolean returnExpiredItemToPlayer(Player player, UUID itemUUID) {
        // First check stored expired items
        List<ExpiredAuctionItem> playerExpiredItems = expiredItems.get(player.getUniqueId());
        ExpiredAuctionItem expiredItem = null;
        boolean isStoredExpiredItem = false;

        if (playerExpiredItems != null) {
            for (ExpiredAuctionItem item : playerExpiredItems) {
                if (item.getItemUUID().equals(itemUUID)) {
                    expiredItem = item;
                    isStoredExpiredItem = true;
                    break;
                }
            }
        }

        // If not found in stored expired items, check active items that are
        // expired
        if (expiredItem == null) {
            AuctionItem activeItem = getItem(itemUUID);
            // The seller check stops a player from claiming another seller's expired listing
            // through its UUID.
            if (activeItem != null && activeItem.getSeller().equals(player.getUniqueId()) && activeItem.isExpired()) {
                // Convert active expired item to expired format
                expiredItem = new ExpiredAuctionItem(
                        activeItem.getItemUUID(),
                        activeItem.getSeller(),
                        activeItem.getItem(),
                        activeItem.getPrice(),
                        activeItem.getTimestamp(),
                        activeItem.getExpirationTime());
                isStoredExpiredItem = false;
            }
        }

        if (expiredItem == null) {
            return false; // Item not found or doesn't belong to player
        }

        // firstEmpty returns -1 when no slot is free, so the item is handed out only when at least
        // one slot is empty.
        if (player.getInventory().firstEmpty() == -1) {
            player.sendMessage(plugin.getMessage("auction.inventory-full",
                    "§cYour inventory is full! Make space and try again."));
            return false;
        }

        player.getInventory().addItem(expiredItem.getItem());

        // Remove from appropriate storage
        if (isStoredExpiredItem) {
            playerExpiredItems.remove(expiredItem);
            if (playerExpiredItems.isEmpty()) {
                expiredItems.remove(player.getUniqueId());
            }
            saveExpiredAuctions();
        } else {
            // Remove from active items if it was a real-time expired item
            items.remove(itemUUID);
            saveAuctions();
        }

        String materialName = ItemSerializer.getItemDisplayName(expiredItem.getItem());
        player.sendMessage(
                plugin.getMessage("auction.item-returned", "§aYour expired item has been returned: " + materialName));
        return true;
    }

    /**
     * Hands out stored and not-yet-swept expired items in the order getExpiredItemsBySeller lists
     * them, and stops at the first full inventory check.
     */
    public void returnAllExpiredItemsToPlayer(Player player) {
        // Get all expired items including real-time expired items
        List<ExpiredAuctionItem> playerExpiredItems = getExpiredItemsBySeller(player.getUniqueId());
        int returnedCount = 0;
        List<ExpiredAuctionItem> storedItemsToRemove = new ArrayList<>();
        List<UUID> activeItemsToRemove = new ArrayList<>();

        for (ExpiredAuctionItem expiredItem : playerExpiredItems) {
            // Example: with 5 items and the inventory filling after 3, the message reads "3 items
            // returned, 2 remaining" and the rest stay stored.
            if (player.getInventory().firstEmpty() == -1) {
                player.sendMessage(plugin.getMessage("auction.inventory-full-partial",
                        "§cYour inventory is full! " + returnedCount + " items returned, "
                                + (playerExpiredItems.size() - returnedCount) + " remaining."));
                break;
            }
            player.getInventory().addItem(expiredItem.getItem());

            // Check if this is a stored expired item or real-time expired item
            List<ExpiredAuctionItem> storedItems = expiredItems.get(player.getUniqueId());
            boolean isStoredItem = false;
            if (storedItems != null) {
                for (ExpiredAuctionItem storedItem : storedItems) {
                    if (storedItem.getItemUUID().equals(expiredItem.getItemUUID())) {
                        storedItemsToRemove.add(storedItem);
                        isStoredItem = true;
                        break;
                    }
                }
            }

            if (!isStoredItem) {
                // It was a real-time expired item, remove from active items
                activeItemsToRemove.add(expiredItem.getItemUUID());
            }

            returnedCount++;
        }

        // Remove returned stored items from the list
        if (returnedCount > 0) {
            if (!storedItemsToRemove.isEmpty()) {
                List<ExpiredAuctionItem> remainingItems = expiredItems.get(player.getUniqueId());
                if (remainingItems != null) {
                    remainingItems.removeAll(storedItemsToRemove);
                    if (remainingItems.isEmpty()) {
                        expiredItems.remove(player.getUniqueId());
                    }
                }
                saveExpiredAuctions();
            }

            // Remove real-time expired items from active items
            if (!activeItemsToRemove.isEmpty()) {
                for (UUID itemUUID : activeItemsToRemove) {
                    items.remove(itemUUID);
                }
                saveAuctions();
            }

            player.sendMessage(plugin.getMessage("auction.items-returned-bulk",
                    "§a" + returnedCount + " expired items have been returned to your inventory."));
        } else if (playerExpiredItems.isEmpty()) {
            player.sendMessage(
                    plugin.getMessage("auction.no-expired-items", "§eYou have no expired items to collect."));
        }
    }

    /**
     * Wipes both active and expired items, but the returned count covers active listings only.
     */
    public int clearAllListings() {
        int count = items.size();
        items.clear();
        expiredItems.clear();
        saveAuctions();
        saveExpiredAuctions();
        return count;
    }

    public ExpiredAuctionItem getExpiredItem(UUID itemUUID) {
        for (List<ExpiredAuctionItem> playerItems : expiredItems.values()) {
            for (ExpiredAuctionItem item : playerItems) {
                if (item.getItemUUID().equals(itemUUID)) {
                    return item;
                }
            }
        }
        return null;
    }

    public AuctionItem getItem(UUID itemUUID) {
        return items.get(itemUUID);
    }

    public List<AuctionItem> getAllItems() {
        // Returns a new list, so callers can sort or filter it without changing the map.
        return new ArrayList<>(items.values());
    }

    public List<AuctionItem> getItemsBySeller(UUID seller) {
        return items.values().stream()
                .filter(item -> item.getSeller().equals(seller))
                .collect(Collectors.toList());
    }

    /**
     * Combines the seller's stored expired items with active listings that have passed their
     * expiration time, built fresh on every call; nothing is persisted here.
     */
    public List<ExpiredAuctionItem> getExpiredItemsBySeller(UUID seller) {
        // Get stored expired items
        List<ExpiredAuctionItem> playerItems = expiredItems.get(seller);
        List<ExpiredAuctionItem> result = playerItems != null ? new ArrayList<>(playerItems) : new ArrayList<>();

        // Also check for real-time expired items that might not be stored yet
        List<AuctionItem> activeItems = getItemsBySeller(seller);
        for (AuctionItem item : activeItems) {
            if (item.isExpired()) {
                // Convert to expired item format for display
                ExpiredAuctionItem expiredItem = new ExpiredAuctionItem(
                        item.getItemUUID(),
                        item.getSeller(),
                        item.getItem(),
                        item.getPrice(),
                        item.getTimestamp(),
                        item.getExpirationTime());
                result.add(expiredItem);
            }
        }

        // Real-time count is the total minus the stored count; for example 2 stored plus 1 overdue
        // active listing logs "found 3 expired items (2 stored + 1 real-time)".
        plugin.getLogger().info("[AzAuction] getExpiredItemsBySeller for "
                + plugin.getDatabaseManager().getPlayerName(seller) + ": found "
                + result.size() + " expired items (" + (playerItems != null ? playerItems.size() : 0)
                + " stored + " + (result.size() - (playerItems != null ? playerItems.size() : 0))
                + " real-time)");

        return result;
    }

    /**
     * Checks run from cheapest to costliest, and the listing is removed before any money moves, so
     * a listing that is no longer present cannot be charged for.
     */
    public boolean buyItem(Player buyer, AuctionItem item) {
        if (item.getSeller().equals(buyer.getUniqueId())) {
            buyer.sendMessage(plugin.getMessage("transaction.own-item", "§eYou cannot buy your own item!"));
            return false;
        }

        // Reference inequality rejects a caller holding an out-of-date AuctionItem that has since
        // been removed or replaced, and isExpired rejects overdue listings that are not yet swept.
        if (items.get(item.getItemUUID()) != item || item.isExpired()) {
            return false;
        }

        if (!plugin.getEconomy().has(buyer, item.getPrice())) {
            buyer.sendMessage(
                    plugin.getMessage("transaction.insufficient-funds", "§eYou don't have enough money!"));
            return false;
        }

        if (buyer.getInventory().firstEmpty() == -1) {
            buyer.sendMessage(plugin.getMessage("transaction.inventory-full", "§eYour inventory is full!"));
            return false;
        }

        // Take the listing off the auction before processing the transaction
        if (!removeItem(item.getItemUUID())) {
            return false;
        }

        // Process the transaction
        plugin.getEconomy().withdrawPlayer(buyer, item.getPrice());
        // Pays through the OfflinePlayer so the seller is credited even while offline.
        plugin.getEconomy().depositPlayer(plugin.getServer().getOfflinePlayer(item.getSeller()), item.getPrice());

        buyer.getInventory().addItem(item.getItem());

        // Notify players
        buyer.sendMessage(plugin.getMessage("transaction.purchase-successful", "§ePurchase successful!"));
        // getPlayer returns null for offline sellers, who get no chat message.
        Player seller = plugin.getServer().getPlayer(item.getSeller());
        if (seller != null) {
            seller.sendMessage(plugin.getMessage("transaction.item-sold", "§eYour item has been sold!"));
        }

        // Send webhook notifications
        String materialName = ItemSerializer.getItemDisplayName(item.getItem());
        // Passed in the duration slot of the webhook in place of a time span.
        String durationFormatted = "Sold";

        // Notify buyer
        plugin.getWebhookSender().sendWebhook(
                "item-purchased",
                buyer.getName(),
                item.getItem().getType().name(),
                materialName,
                item.getItem().getAmount(),
                MoneyFormatter.formatForChat(item.getPrice()),
                durationFormatted,
                plugin.getDatabaseManager().getPlayerName(item.getSeller()));

        // Notify seller
        plugin.getWebhookSender().sendWebhook(
                "item-sold",
                plugin.getDatabaseManager().getPlayerName(item.getSeller()),
                item.getItem().getType().name(),
                materialName,
                item.getItem().getAmount(),
                MoneyFormatter.formatForChat(item.getPrice()),
                durationFormatted,
                buyer.getName());

        // Check if high value sale
        double highValueThreshold = plugin.getWebhookSender().getWebhookConfig().getDouble("webhook.high-value-threshold", 10000.0);
        if (item.getPrice() >= highValueThreshold) {
            plugin.getWebhookSender().sendWebhook(
                    "high-value-sales",
                    buyer.getName(),
                    item.getItem().getType().name(),
                    materialName,
                    item.getItem().getAmount(),
                    MoneyFormatter.formatForChat(item.getPrice()),
                    durationFormatted,
                    plugin.getDatabaseManager().getPlayerName(item.getSeller()));
        }

        return true;
    }

    /**
     * Gathers UUIDs first and then moves each item, so the active map is not changed while its
     * values are being walked.
     */
    public void cleanupExpiredAuctions() {
        List<UUID> expiredItemUUIDs = new ArrayList<>();

        for (AuctionItem item : items.values()) {
            if (item.isExpired()) {
                expiredItemUUIDs.add(item.getItemUUID());
            }
        }

        for (UUID itemUUID : expiredItemUUIDs) {
            AuctionItem item = items.get(itemUUID);
            // Re-reads each listing and skips it if it is gone, since a purchase or a return may
            // have removed it after the scan.
            if (item != null) {
                ExpiredAuctionItem expiredItem = new ExpiredAuctionItem(
                        item.getItemUUID(),
                        item.getSeller(),
                        item.getItem(),
                        item.getPrice(),
                        item.getTimestamp(),
                        item.getExpirationTime());
                // Creates the seller's list on first use, then appends, so each seller keeps all
                // of their expired items in one list.
                expiredItems
                        .computeIfAbsent(item.getSeller(), k -> new ArrayList<>())
                        .add(expiredItem);
                items.remove(itemUUID);

                plugin.getLogger().info("[AzAuction] Item expired and moved to expired items: "
                        + ItemSerializer.getItemDisplayName(item.getItem()) +
                        " for player " + plugin.getDatabaseManager().getPlayerName(item.getSeller()));

                // Notify the seller if they are online
                Player seller = plugin.getServer().getPlayer(item.getSeller());
                if (seller != null) {
                    seller.sendMessage(
                            plugin.getMessage("transaction.item-expired", "§eOne of your auction items has expired!"));
                }

                // Send webhook notification for expired item
                String materialName = ItemSerializer.getItemDisplayName(item.getItem());
                String durationFormatted = "Expired";

                plugin.getWebhookSender().sendWebhook(
                        "item-expired",
                        plugin.getDatabaseManager().getPlayerName(item.getSeller()),
                        item.getItem().getType().name(),
                        materialName,
                        item.getItem().getAmount(),
                        MoneyFormatter.formatForChat(item.getPrice()),
                        durationFormatted,
                        "");
            }
        }

        // Save changes to YAML storage
        saveAuctions();
        saveExpiredAuctions();

        // Also remove old expired items that are older than configured retention period
        cleanupOldExpiredItems();
    }

    /**
     * Measures retention from each item's expiration time, not from when it was moved into the
     * expired map.
     */
    private void cleanupOldExpiredItems() {
        // The days field is long, so the product is computed as long; the 31-day default gives 31
        // × 86,400,000 = 2,678,400,000 ms.
        long cutoffTime = System.currentTimeMillis() - (this.expiredItemRetentionDays * 24 * 60 * 60 * 1000);
        boolean hasRemovedItems = false;
        // The entry set of a ConcurrentHashMap tolerates removal during iteration, and setValue
        // writes the shortened list back into the map.
        for (Map.Entry<UUID, List<ExpiredAuctionItem>> entry : expiredItems.entrySet()) {
            List<ExpiredAuctionItem> playerExpiredItems = entry.getValue();
            List<ExpiredAuctionItem> itemsToKeep = playerExpiredItems.stream()
                    .filter(item -> item.getExpirationTime() >= cutoffTime)
                    .collect(Collectors.toList());

            if (itemsToKeep.size() != playerExpiredItems.size()) {
                hasRemovedItems = true;
                if (itemsToKeep.isEmpty()) {
                    expiredItems.remove(entry.getKey());
                } else {
                    entry.setValue(itemsToKeep);
                }
            }
        }
        // Saves only when at least one item fell past the cutoff.
        if (hasRemovedItems) {
            saveExpiredAuctions();
        }
    }

    /**
     * The unlimited permission wins first; otherwise the highest numbered grant from 50 down to 1
     * applies, so holding azah.sell.5 and azah.sell.20 gives 20, and numbers above 50 are never
     * checked.
     */
    public int getMaxItemsForPlayer(Player player) {
        if (player.hasPermission("azah.sell.unlimited")) {
            return Integer.MAX_VALUE;
        }

        // Check for numbered permissions from highest to lowest
        for (int i = 50; i >= 1; i--) {
            if (player.hasPermission("azah.sell." + i)) {
                return i;
            }
        }

        // Fallback to config value or default
        return plugin.getConfig().getInt("plugin.max-sell-per-player", 10);
    }

    // Fastbuy preference management
    public boolean getFastbuyPreference(UUID playerUUID) {
        return fastbuyPreferences.getOrDefault(playerUUID, false);
    }

    /**
     * Each change triggers a database storage save.
     */
    public void setFastbuyPreference(UUID playerUUID, boolean enabled) {
        fastbuyPreferences.put(playerUUID, enabled);
        savePlayerPreferences();
    }

    // Sort mode management
    public String getSortMode(Player player) {
        return sortModePreferences.getOrDefault(player.getUniqueId(), "time_newest");
    }

    public void setSortMode(Player player, String mode) {
        sortModePreferences.put(player.getUniqueId(), mode);
        savePlayerPreferences();
    }

    /**
     * Forward order is time_newest, time_oldest, price_highest, price_lowest, then back to
     * time_newest; an unknown stored value resets to time_newest.
     */
    public String cycleSortModeForward(Player player) {
        String currentMode = getSortMode(player);
        String nextMode;

        switch (currentMode) {
            case "time_newest":
                nextMode = "time_oldest";
                break;
            case "time_oldest":
                nextMode = "price_highest";
                break;
            case "price_highest":
                nextMode = "price_lowest";
                break;
            case "price_lowest":
                nextMode = "time_newest";
                break;
            default:
                nextMode = "time_newest";
                break;
        }

        setSortMode(player, nextMode);
        return nextMode;
    }

    /**
     * Runs the forward cycle in reverse, so one backward step undoes one forward step; unknown
     * values also reset to time_newest.
     */
    public String cycleSortModeBackward(Player player) {
        String currentMode = getSortMode(player);
        String nextMode;

        switch (currentMode) {
            case "time_newest":
                nextMode = "price_lowest";
                break;
            case "time_oldest":
                nextMode = "time_newest";
                break;
            case "price_highest":
                nextMode = "time_oldest";
                break;
            case "price_lowest":
                nextMode = "price_highest";
                break;
            default:
                nextMode = "time_newest";
                break;
        }

        setSortMode(player, nextMode);
        return nextMode;
    }

    /**
     * Expired listings are dropped before filtering, so overdue items that have not yet been swept
     * never appear in the browse list.
     */
    public List<AuctionItem> getSortedItems(Player player) {
        List<AuctionItem> validItems = getAllItems().stream()
                .filter(item -> !item.isExpired())
                .collect(Collectors.toList());

        // Apply filter
        String playerFilter = FilterGUI.getPlayerFilter(player);
        // A null filter or "ALL" skips filtering entirely.
        if (playerFilter != null && !"ALL".equals(playerFilter)) {
            validItems = validItems.stream()
                    .filter(item -> FilterGUI.matchesFilter(item.getItem(), playerFilter))
                    .collect(Collectors.toList());
        }

        String sortMode = getSortMode(player);

        switch (sortMode) {
            case "time_newest":
                // Arguments are swapped to sort in descending order, so the newest timestamps come
                // first; the default branch uses this same order.
                validItems.sort((a, b) -> Long.compare(b.getTimestamp(), a.getTimestamp()));
                break;
            case "time_oldest":
                validItems.sort((a, b) -> Long.compare(a.getTimestamp(), b.getTimestamp()));
                break;
            case "price_highest":
                validItems.sort((a, b) -> Double.compare(b.getPrice(), a.getPrice()));
                break;
            case "price_lowest":
                validItems.sort((a, b) -> Double.compare(a.getPrice(), b.getPrice()));
                break;
            default:
                validItems.sort((a, b) -> Long.compare(b.getTimestamp(), a.getTimestamp()));
                break;
        }

        return validItems;
    }

    /**
     * Adds the loaded items on top of whatever the map already holds, so reloadAuctions clears the
     * map before calling this.
     */
    private void loadAuctions() {
        // Load from YAML storage
        List<AuctionItem> loadedItems = plugin.getYamlStorageManager().getAllAuctionItems();
        for (AuctionItem item : loadedItems) {
            items.put(item.getItemUUID(), item);
        }
        plugin.getLogger().info("[AzAuction] Loaded " + loadedItems.size() + " auction items from storage");
    }

    /**
     * Clears the stored auctions and writes every active listing again, so the cost grows with the
     * number of listings on each save.
     */
    private void saveAuctions() {
        // Save to YAML storage
        plugin.getYamlStorageManager().clearAllAuctions();
        for (AuctionItem item : items.values()) {
            plugin.getYamlStorageManager().saveAuctionItem(item);
        }
        plugin.getYamlStorageManager().saveAll();
    }

    /**
     * Each record is parsed on its own; a bad UUID, a missing key or a failed deserialize logs a
     * warning and skips only that record.
     */
    private void loadExpiredAuctions() {
        // Load from YAML storage
        List<Map<String, Object>> expiredData = plugin.getYamlStorageManager().getExpiredItems();
        plugin.getLogger().info("[AzAuction] loadExpiredAuctions called - loading " + expiredData.size()
                + " expired items from storage");
        for (Map<String, Object> data : expiredData) {
            try {
                UUID itemUUID = UUID.fromString((String) data.get("itemUUID"));
                UUID seller = UUID.fromString((String) data.get("seller"));
                ItemStack item = ItemSerializer.deserializeItemStack((String) data.get("item"));
                // Values are read through Number so that whatever numeric type the YAML loader
                // produced (Integer, Long or Double) is accepted.
                double price = ((Number) data.get("price")).doubleValue();
                long timestamp = ((Number) data.get("timestamp")).longValue();
                long expirationTime = ((Number) data.get("expirationTime")).longValue();

                ExpiredAuctionItem expiredItem = new ExpiredAuctionItem(
                        itemUUID, seller, item, price, timestamp, expirationTime);
                expiredItems.computeIfAbsent(seller, k -> new ArrayList<>()).add(expiredItem);
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to load expired item: " + e.getMessage());
            }
        }
        // The total counts what was actually loaded, which can be lower than the raw record count
        // logged above when records fail to parse.
        int totalExpiredItems = expiredItems.values().stream()
                .mapToInt(List::size)
                .sum();
        plugin.getLogger()
                .info("[AzAuction] Loaded " + totalExpiredItems + " expired auction items from storage");
    }

    /**
     * Flattens every seller's list into maps whose keys must match the ones loadExpiredAuctions
     * reads, and replaces the whole stored expired set.
     */
    private void saveExpiredAuctions() {
        List<Map<String, Object>> expiredData = new ArrayList<>();
        for (Map.Entry<UUID, List<ExpiredAuctionItem>> entry : expiredItems.entrySet()) {
            for (ExpiredAuctionItem item : entry.getValue()) {
                Map<String, Object> data = new HashMap<>();
                data.put("itemUUID", item.getItemUUID().toString());
                data.put("seller", item.getSeller().toString());
                data.put("item", ItemSerializer.serializeItemStack(item.getItem()));
                data.put("price", item.getPrice());
                data.put("timestamp", item.getTimestamp());
                data.put("expirationTime", item.getExpirationTime());
                expiredData.add(data);
            }
        }
        plugin.getLogger().info(
                "[AzAuction] saveExpiredAuctions called - saving " + expiredData.size() + " expired items to storage");
        plugin.getYamlStorageManager().saveExpiredItems(expiredData);
        plugin.getYamlStorageManager().saveAll();
    }

    private void loadPlayerPreferences() {
        // Player preferences are kept in memory only.
    }

    /**
     * Delegates to the database manager's storage save; no preference map is passed to it.
     */
    private void savePlayerPreferences() {
        databaseManager.saveStorageDb();
    }

    public void setSearchResults(UUID playerId, List<AuctionItem> results) {
        // Stores the caller's list as given; later changes to it by the caller show up in what is
        // returned here.
        searchResults.put(playerId, results);
    }

    public List<AuctionItem> getSearchResults(UUID playerUUID) {
        // A player with no results gets a new empty list, which is not stored in the map.
        return searchResults.getOrDefault(playerUUID, new ArrayList<>());
    }

    /**
     * Clears memory before the storage reload so loadAuctions and loadExpiredAuctions start from
     * empty maps; preferences and search results are left untouched.
     */
    public void reloadAuctions() {
        // Clear current data
        items.clear();
        expiredItems.clear();

        // Reload from storage
        plugin.getYamlStorageManager().reload();
        loadAuctions();
        loadExpiredAuctions();

        plugin.getLogger().info("[AzAuction] Auction data reloaded from storage");
    }

    /**
     * Writes active listings, then expired items, then the database preference storage, in that
     * order.
     */
    public void saveAllData() {
        // Save all auction items
        saveAuctions();

        // Save all expired items
        saveExpiredAuctions();

        // Save player preferences
        savePlayerPreferences();

        plugin.getLogger().info("[AzAuction] All auction data saved successfully");
    }
}
