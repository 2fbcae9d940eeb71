/*
 * Keeps auction listings, per-player values and expired items in three in-memory maps and stores
 * them in auctions.yml, players.yml and expired_items.yml under the plugin's data folder. The
 * constructor creates the folder and the files when absent, loads them with YamlConfiguration and
 * copies their contents into the caches. Write methods change only the caches and set isDirty.
 * saveAll later rewrites each file from its cache and clears the flag on success. Auction entries
 * are stored as maps of plain fields plus a serialized ItemStack and are rebuilt into AuctionItem
 * objects when read.
 */
package org.prideza.AzAuctionHouse.storage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.prideza.AzAuctionHouse.util.AuctionItem;

/**
 * Manages YAML file storage for auction data
 * Saves to the plugin's data/ folder
 */
public class YamlStorageManager {

    private final Plugin plugin;
    private final File dataFolder;
    private final File auctionsFile;
    private final File playersFile;
    private final File expiredItemsFile;

    private FileConfiguration auctionsConfig;
    private FileConfiguration playersConfig;
    private FileConfiguration expiredItemsConfig;

    // In-memory cache
    private final Map<String, Object> auctionsCache = new ConcurrentHashMap<>();
    /**
     * Keys are '<player UUID>.<key>' paths: a value saved under key balance for a player is stored
     * at '<uuid>.balance', and each path maps to one leaf value.
     */
    private final Map<String, Object> playersCache = new ConcurrentHashMap<>();
    /**
     * Keys are list indexes as strings, 0, 1, 2 and so on, as assigned by saveExpiredItems.
     */
    private final Map<String, Object> expiredItemsCache = new ConcurrentHashMap<>();

    /**
     * Every cache write sets this flag, and only a save of all three files clears it; saveAll does
     * nothing while it is false.
     */
    private boolean isDirty = false;

    public YamlStorageManager(Plugin plugin) {
        this.plugin = plugin;
        // The files live in a data subfolder of the plugin folder.
        this.dataFolder = new File(plugin.getDataFolder(), "data");

        // Create data folder if it doesn't exist
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }

        this.auctionsFile = new File(dataFolder, "auctions.yml");
        this.playersFile = new File(dataFolder, "players.yml");
        this.expiredItemsFile = new File(dataFolder, "expired_items.yml");

        loadConfigurations();
        loadCaches();
    }

    private void loadConfigurations() {
        try {
            // Create files if they don't exist
            if (!auctionsFile.exists()) {
                // Empty files are created on first run, so loadConfiguration reads an empty
                // document rather than a missing file.
                auctionsFile.createNewFile();
            }
            if (!playersFile.exists()) {
                playersFile.createNewFile();
            }
            if (!expiredItemsFile.exists()) {
                expiredItemsFile.createNewFile();
            }

            // Load configurations
            auctionsConfig = YamlConfiguration.loadConfiguration(auctionsFile);
            playersConfig = YamlConfiguration.loadConfiguration(playersFile);
            expiredItemsConfig = YamlConfiguration.loadConfiguration(expiredItemsFile);

        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to create YAML storage files", e);
        }
    }

    private void loadCaches() {
        // Load auctions cache
        if (auctionsConfig.getConfigurationSection("auctions") != null) {
            // Top-level keys only, so each key is one auction id.
            for (String key : auctionsConfig.getConfigurationSection("auctions").getKeys(false)) {
                Object value = auctionsConfig.get("auctions." + key);
                // A nested section is flattened with getKeys(true), which gives every path inside
                // it, so parent paths are kept with their section as the value next to their child
                // paths.
                if (value instanceof MemorySection) {
                    // Convert MemorySection to Map<String, Object>
                    MemorySection section = (MemorySection) value;
                    Map<String, Object> map = new HashMap<>();
                    for (String subKey : section.getKeys(true)) {
                        map.put(subKey, section.get(subKey));
                    }
                    auctionsCache.put(key, map);
                } else {
                    auctionsCache.put(key, value);
                }
            }
        }

        // Load players cache
        if (playersConfig.getConfigurationSection("players") != null) {
            // Deep keys are read and section nodes skipped, so only leaves are cached, under
            // dotted paths like '<uuid>.<key>' that match savePlayerData.
            for (String key : playersConfig.getConfigurationSection("players").getKeys(true)) {
                Object value = playersConfig.get("players." + key);
                if (!(value instanceof MemorySection)) {
                    playersCache.put(key, value);
                }
            }
        }

        // Load expired items cache
        if (expiredItemsConfig.getConfigurationSection("expired_items") != null) {
            // Uses the same flattening as auctions; the keys are the stored list indexes.
            for (String key : expiredItemsConfig.getConfigurationSection("expired_items").getKeys(false)) {
                Object value = expiredItemsConfig.get("expired_items." + key);
                if (value instanceof MemorySection) {
                    // Convert MemorySection to Map<String, Object>
                    MemorySection section = (MemorySection) value;
                    Map<String, Object> map = new HashMap<>();
                    for (String subKey : section.getKeys(true)) {
                        map.put(subKey, section.get(subKey));
                    }
                    expiredItemsCache.put(key, map);
                } else {
                    expiredItemsCache.put(key, value);
                }
            }
        }
    }

    // Re-read the data files into emptied caches
    public void reload() {
        // The caches are emptied before reading so entries missing from the files do not stay;
        // unsaved cache changes are discarded, and isDirty keeps its value.
        auctionsCache.clear();
        playersCache.clear();
        expiredItemsCache.clear();
        loadConfigurations();
        loadCaches();
    }

    // Auction methods
    public void saveAuctionItem(AuctionItem item) {
        // The item UUID is the key, so saving an item whose UUID is already stored replaces that
        // entry.
        String key = item.getItemUUID().toString();
        Map<String, Object> itemData = new HashMap<>();
        itemData.put("itemUUID", item.getItemUUID().toString());
        itemData.put("seller", item.getSeller().toString());
        itemData.put("price", item.getPrice());
        itemData.put("timestamp", item.getTimestamp());
        itemData.put("expirationTime", item.getExpirationTime());
        // The ItemStack is stored as its serialized map, and deserializeAuctionItem rebuilds it
        // with ItemStack.deserialize.
        itemData.put("item", item.getItem().serialize());

        auctionsCache.put(key, itemData);
        isDirty = true;
    }

    /**
     * Marks the data dirty even when no entry had this id.
     */
    public void removeAuctionItem(String itemId) {
        auctionsCache.remove(itemId);
        isDirty = true;
    }

    @SuppressWarnings("unchecked")
    public List<AuctionItem> getAllAuctionItems() {
        List<AuctionItem> items = new ArrayList<>();

        for (Map.Entry<String, Object> entry : auctionsCache.entrySet()) {
            try {
                // The cast checks only that the value is a Map: any other value throws, is logged
                // and skipped, and entries that rebuild to null are left out, so the list can be
                // shorter than the cache.
                Map<String, Object> itemData = (Map<String, Object>) entry.getValue();
                AuctionItem item = deserializeAuctionItem(itemData);
                if (item != null) {
                    items.add(item);
                }
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Failed to deserialize auction item: " + entry.getKey(), e);
            }
        }

        return items;
    }

    // Player data methods
    public void savePlayerData(UUID playerId, String key, Object value) {
        // A dotted key nests deeper when saved, so key stats.sold becomes
        // players.<uuid>.stats.sold in the file and is read back under the same path.
        String playerKey = playerId.toString() + "." + key;
        playersCache.put(playerKey, value);
        isDirty = true;
    }

    public Object getPlayerData(UUID playerId, String key) {
        String playerKey = playerId.toString() + "." + key;
        return playersCache.get(playerKey);
    }

    // Expired items methods
    public void saveExpiredItems(List<Map<String, Object>> expiredData) {
        // Replaces the whole set: an empty list leaves the cache empty, and a shorter list drops
        // the higher indexes.
        expiredItemsCache.clear();
        for (int i = 0; i < expiredData.size(); i++) {
            expiredItemsCache.put(String.valueOf(i), expiredData.get(i));
        }
        isDirty = true;
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getExpiredItems() {
        List<Map<String, Object>> expiredData = new ArrayList<>();

        for (Map.Entry<String, Object> entry : expiredItemsCache.entrySet()) {
            try {
                Map<String, Object> itemData = (Map<String, Object>) entry.getValue();
                expiredData.add(itemData);
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Failed to process expired item: " + entry.getKey(), e);
            }
        }

        return expiredData;
    }

    // Save all data to files
    public void saveAll() {
        // Writes nothing when no change has been made since the last successful save.
        if (!isDirty) return;

        try {
            // Save auctions
            auctionsConfig.set("auctions", null);
            for (Map.Entry<String, Object> entry : auctionsCache.entrySet()) {
                auctionsConfig.set("auctions." + entry.getKey(), entry.getValue());
            }
            // The files are saved one after another; if a later one fails, the earlier ones stay
            // written and isDirty stays true, so the next call rewrites all three.
            auctionsConfig.save(auctionsFile);

            // Save players
            playersConfig.set("players", null);
            for (Map.Entry<String, Object> entry : playersCache.entrySet()) {
                // Dotted player keys become nested YAML sections under players.
                playersConfig.set("players." + entry.getKey(), entry.getValue());
            }
            playersConfig.save(playersFile);

            // Save expired items
            expiredItemsConfig.set("expired_items", null);
            for (Map.Entry<String, Object> entry : expiredItemsCache.entrySet()) {
                expiredItemsConfig.set("expired_items." + entry.getKey(), entry.getValue());
            }
            expiredItemsConfig.save(expiredItemsFile);

            // Cleared only after all three saves succeed.
            isDirty = false;
            plugin.getLogger().info("[AzAuction] Successfully saved all data to YAML files");

        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save YAML data", e);
        }
    }

    // Clear all auctions
    public void clearAllAuctions() {
        // Only auctions are cleared; player data and expired items are kept.
        auctionsCache.clear();
        isDirty = true;
    }

    // Get storage statistics
    public Map<String, Integer> getStorageStats() {
        Map<String, Integer> stats = new HashMap<>();
        // Both counts are cache entry counts, so for players one player with two stored keys
        // counts as 2.
        stats.put("auctions", auctionsCache.size());
        stats.put("players", playersCache.size());
        return stats;
    }

    public boolean isDirty() {
        return isDirty;
    }

    @SuppressWarnings("unchecked")
    private AuctionItem deserializeAuctionItem(Map<String, Object> data) {
        try {
            // A missing field gives null, which fails the conversion; the exception is caught
            // below and null is returned.
            UUID itemUUID = UUID.fromString((String) data.get("itemUUID"));
            UUID seller = UUID.fromString((String) data.get("seller"));
            // Any numeric type is accepted, so a YAML integer price such as 100 becomes 100.0.
            double price = ((Number) data.get("price")).doubleValue();
            long timestamp = ((Number) data.get("timestamp")).longValue();
            long expirationTime = ((Number) data.get("expirationTime")).longValue();

            Object itemData = data.get("item");
            Map<String, Object> itemMap;
            // Items loaded from file come in as a section and are flattened here, while items
            // saved since the load are already maps.
            if (itemData instanceof MemorySection) {
                MemorySection itemSection = (MemorySection) itemData;
                itemMap = new HashMap<>();
                for (String key : itemSection.getKeys(true)) {
                    itemMap.put(key, itemSection.get(key));
                }
            } else {
                itemMap = (Map<String, Object>) itemData;
            }
            ItemStack item = ItemStack.deserialize(itemMap);

            return new AuctionItem(itemUUID, seller, item, price, timestamp, expirationTime);
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "Failed to deserialize auction item", e);
            return null;
        }
    }
}
