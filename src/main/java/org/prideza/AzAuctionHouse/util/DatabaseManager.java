package org.prideza.AzAuctionHouse.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.prideza.AzAuctionHouse.Main;

/**
 * Keeps YAML-backed stores in the plugin folder: storage.db, UUID.db, sounds.yml and one
 * transactions/<uuid>.yml per player, with in-memory caches for names and transaction files.
 */
public class DatabaseManager {

    private final Main plugin;
    private final File storageDbFile;
    private final File uuidDbFile;
    private final File soundsFile;

    private FileConfiguration storageDb;
    private FileConfiguration uuidDb;
    private FileConfiguration soundsConfig;

    private final Map<UUID, String> playerNameCache = new HashMap<>();
    private final Map<UUID, FileConfiguration> playerTransactionDbCache = new HashMap<>();

    public DatabaseManager(Main plugin) {
        this.plugin = plugin;
        // Despite the .db extension, storage.db and UUID.db are read and written as YAML.
        this.storageDbFile = new File(plugin.getDataFolder(), "storage.db");
        this.uuidDbFile = new File(plugin.getDataFolder(), "UUID.db");
        this.soundsFile = new File(plugin.getDataFolder(), "sounds.yml");
        loadDatabases();
    }

    private void loadDatabases() {
        if (!storageDbFile.exists()) {
            try {
                storageDbFile.getParentFile().mkdirs();
                // If creating the file fails, the error is only logged and loading below still
                // yields an empty configuration.
                storageDbFile.createNewFile();
                plugin.getLogger().info("storage.db created.");
            } catch (IOException e) {
                plugin.getLogger().severe("Error creating storage.db: " + e.getMessage());
            }
        }
        storageDb = YamlConfiguration.loadConfiguration(storageDbFile);

        if (!uuidDbFile.exists()) {
            try {
                uuidDbFile.getParentFile().mkdirs();
                uuidDbFile.createNewFile();
                plugin.getLogger().info("UUID.db created.");
            } catch (IOException e) {
                plugin.getLogger().severe("Error creating UUID.db: " + e.getMessage());
            }
        }
        uuidDb = YamlConfiguration.loadConfiguration(uuidDbFile);

        // Load sounds.yml
        if (!soundsFile.exists()) {
            plugin.saveResource("sounds.yml", false);
            plugin.getLogger().info("sounds.yml created.");
        }
        // This copy is separate from the one ConfigurationManager loads, and reloadSoundsConfig
        // refreshes only this one.
        soundsConfig = YamlConfiguration.loadConfiguration(soundsFile);
    }

    /**
     * Saves the main storage.db file.
     */
    public void saveStorageDb() {
        try {
            storageDb.save(storageDbFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Error saving storage.db: " + e.getMessage());
        }
    }

    /**
     * Saves the UUID.db file for player names.
     */
    public void saveUuidDb() {
        try {
            uuidDb.save(uuidDbFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Error saving UUID.db: " + e.getMessage());
        }
    }

    public FileConfiguration getStorageDb() {
        return storageDb;
    }

    public FileConfiguration getUuidDb() {
        return uuidDb;
    }

    public FileConfiguration getSoundsConfig() {
        return soundsConfig;
    }

    /**
     * Updates or adds a player's name to the UUID cache and database.
     *
     * @param playerUuid Player's UUID.
     * @param playerName Player's current name.
     */
    public void updatePlayerName(UUID playerUuid, String playerName) {
        playerNameCache.put(playerUuid, playerName);
        uuidDb.set(playerUuid.toString(), playerName);
        // Every call rewrites the whole UUID.db on disk.
        saveUuidDb(); // Immediately save UUID changes
    }

    /**
     * Gets a player's last known name from the UUID cache or database.
     *
     * @param playerUuid Player's UUID.
     * @return The player's name, or "Unknown Player" if not found.
     */
    public String getPlayerName(UUID playerUuid) {
        if (playerNameCache.containsKey(playerUuid)) {
            return playerNameCache.get(playerUuid);
        }
        // Lookup order is the cache, then UUID.db, then the server's offline player data.
        String name = uuidDb.getString(playerUuid.toString(), null);
        if (name == null) {
            // Try to get from player if online, or from offline player data if server has it
            try {
                OfflinePlayer offlinePlayer = plugin.getServer().getOfflinePlayer(playerUuid);
                if (offlinePlayer != null && offlinePlayer.getName() != null) {
                    name = offlinePlayer.getName();
                    // A name found on the server is written to UUID.db as well as to the cache.
                    updatePlayerName(playerUuid, name); // Cache it
                } else {
                    name = "Unknown Player";
                }
            } catch (Exception e) {
                name = "Unknown Player";
            }
        }
        // The "Unknown Player" fallback is cached too, so later lookups keep returning it until
        // updatePlayerName stores a real name.
        playerNameCache.put(playerUuid, name); // Cache it after retrieval
        return name;
    }

    /**
     * Gets or creates a player's transaction database file.
     *
     * @param playerUuid Player's UUID.
     * @return The FileConfiguration for the player's transaction database.
     */
    public FileConfiguration getPlayerTransactionDb(UUID playerUuid) {
        if (playerTransactionDbCache.containsKey(playerUuid)) {
            return playerTransactionDbCache.get(playerUuid);
        }

        // Cached entries are never evicted, so each player's file stays in memory once opened.
        File transactionFile = new File(plugin.getDataFolder() + "/transactions", playerUuid + ".yml");
        if (!transactionFile.exists()) {
            try {
                transactionFile.getParentFile().mkdirs();
                transactionFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Error creating transaction file for " + getPlayerName(playerUuid) + ": " + e.getMessage());
            }
        }
        FileConfiguration transactionDb = YamlConfiguration.loadConfiguration(transactionFile);
        playerTransactionDbCache.put(playerUuid, transactionDb);
        return transactionDb;
    }

    /**
     * Saves a player's transaction database.
     *
     * @param playerUuid Player's UUID.
     */
    public void savePlayerTransactionDb(UUID playerUuid) {
        try {
            FileConfiguration transactionDb = getPlayerTransactionDb(playerUuid);
            // This path must match the one built in getPlayerTransactionDb. If the player's file
            // was not cached yet, the call above creates and loads it first.
            File transactionFile = new File(plugin.getDataFolder() + "/transactions", playerUuid + ".yml");
            transactionDb.save(transactionFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Error saving transaction file for " + getPlayerName(playerUuid) + ": " + e.getMessage());
        }
    }

    /**
     * Reloads the sounds.yml file from disk.
     */
    public void reloadSoundsConfig() {
        soundsConfig = YamlConfiguration.loadConfiguration(soundsFile);
    }

    /**
     * Gets all transactions involving a specific player
     */
    public List<Transaction> getTransactionsByPlayer(UUID playerId) {
        // Not implemented; always returns an empty list
        return new ArrayList<>();
    }
}
