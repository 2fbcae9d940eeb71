/*
 * Keeps one parsed YAML configuration for each name in a fixed list of seven files in the plugin's
 * data folder, stored by file name in two parallel maps: one for the parsed configuration and one
 * for its file on disk. Construction loads every file at once. A missing file is first copied out
 * of the jar, and the loaded file then gets the jar's bundled copy as its defaults. The named
 * getters and getString read from the configuration map, while saving, statistics, validation and
 * backup walk the maps by file name. The update check and the update walk the fixed name list and
 * compare each file with its jar copy.
 */
package org.prideza.AzAuctionHouse.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.prideza.AzAuctionHouse.Main;

/**
 * Configuration manager with reload support and validation
 */
public class ConfigurationManager {
    
    private final Main plugin;
    /**
     * Parsed configuration per file name, with configFiles holding the matching disk file under
     * the same key; both maps are filled by loadConfiguration and cleared together on a full
     * reload.
     */
    private final Map<String, FileConfiguration> configurations;
    private final Map<String, File> configFiles;
    
    // Configuration file names
    private static final String[] CONFIG_FILES = {
        "config.yml",
        "messages.yml", 
        "sounds.yml",
        "webhook.yml",
        "guis.yml",
        "database.yml",
        "permissions.yml"
    };
    
    public ConfigurationManager(Main plugin) {
        this.plugin = plugin;
        this.configurations = new HashMap<>();
        this.configFiles = new HashMap<>();
        
        // Loading runs inside the constructor, so every named getter returns a loaded
        // configuration as soon as the object exists.
        initializeConfigurations();
    }
    
    /**
     * Initialize all configuration files
     */
    private void initializeConfigurations() {
        // Create plugin folder if it doesn't exist
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }
        
        // Load all configuration files
        for (String fileName : CONFIG_FILES) {
            loadConfiguration(fileName);
        }
        
        // Counts distinct names in the map, so with the seven listed files this logs 7.
        plugin.getLogger().info("Loaded " + configurations.size() + " configuration files");
    }
    
    /**
     * Load a specific configuration file
     */
    private void loadConfiguration(String fileName) {
        File file = new File(plugin.getDataFolder(), fileName);
        
        // Create default file if it doesn't exist
        if (!file.exists()) {
            // Passing false means an existing file is never overwritten, so the server owner's
            // edits survive; each listed name needs a bundled copy in the jar, as Bukkit's
            // saveResource throws when the resource is absent.
            plugin.saveResource(fileName, false);
        }
        
        // Bukkit logs a malformed file and returns an empty configuration rather than throwing, so
        // the defaults step and registration below still run.
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        
        // Load default values from jar
        try (InputStreamReader reader = new InputStreamReader(
                plugin.getResource(fileName), StandardCharsets.UTF_8)) {
            if (reader != null) {
                FileConfiguration defaultConfig = YamlConfiguration.loadConfiguration(reader);
                // Defaults are consulted only for paths absent from the disk file, so a key
                // removed from the file still reads the bundled value.
                config.setDefaults(defaultConfig);
            }
        } catch (Exception e) {
            // Any failure reading the bundled copy, including a name with no copy in the jar, only
            // costs the defaults; the disk file is still registered below.
            plugin.getLogger().warning("Could not load default configuration for " + fileName);
        }
        
        // On a reload these puts replace the earlier objects, so code that kept the old
        // FileConfiguration keeps reading the old values.
        configurations.put(fileName, config);
        configFiles.put(fileName, file);
    }
    
    /**
     * Get configuration file
     */
    public FileConfiguration getConfiguration(String fileName) {
        // Returns null for any name that was never loaded, such as one outside the fixed list.
        return configurations.get(fileName);
    }
    
    /**
     * Get main config
     */
    public FileConfiguration getConfig() {
        return getConfiguration("config.yml");
    }
    
    /**
     * Get messages config
     */
    public FileConfiguration getMessages() {
        return getConfiguration("messages.yml");
    }
    
    /**
     * Get sounds config
     */
    public FileConfiguration getSounds() {
        return getConfiguration("sounds.yml");
    }
    
    /**
     * Get webhook config
     */
    public FileConfiguration getWebhook() {
        return getConfiguration("webhook.yml");
    }
    
    /**
     * Get GUIs config
     */
    public FileConfiguration getGuis() {
        return getConfiguration("guis.yml");
    }
    
    /**
     * Get database config
     */
    public FileConfiguration getDatabase() {
        return getConfiguration("database.yml");
    }
    
    /**
     * Get permissions config
     */
    public FileConfiguration getPermissions() {
        return getConfiguration("permissions.yml");
    }
    
    /**
     * Save configuration file
     */
    public void saveConfiguration(String fileName) {
        FileConfiguration config = configurations.get(fileName);
        File file = configFiles.get(fileName);
        
        // An unknown name does nothing, and a write failure is logged rather than thrown to the
        // caller.
        if (config != null && file != null) {
            try {
                config.save(file);
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "Could not save configuration " + fileName, e);
            }
        }
    }
    
    /**
     * Save all configurations
     */
    public void saveAllConfigurations() {
        for (String fileName : configurations.keySet()) {
            saveConfiguration(fileName);
        }
    }
    
    /**
     * Reload a specific configuration
     */
    public void reloadConfiguration(String fileName) {
        // Unlike a full reload this keeps the other entries and does not check the name against
        // the list; a missing file is copied from the jar first, as at startup.
        loadConfiguration(fileName);
        plugin.getLogger().info("Reloaded configuration: " + fileName);
    }
    
    /**
     * Reload all configurations
     */
    public void reloadAllConfigurations() {
        // Both maps are emptied before rebuilding, so only names in the fixed list remain and any
        // extra entries added through reloadConfiguration are dropped.
        configurations.clear();
        configFiles.clear();
        initializeConfigurations();
        plugin.getLogger().info("Reloaded all configurations");
    }
    
    /**
     * Get string value with fallback
     */
    public String getString(String fileName, String path, String defaultValue) {
        FileConfiguration config = getConfiguration(fileName);
        // Without a loaded file, the caller's default is returned as is, without the color
        // translation applied on the normal path.
        if (config == null) return defaultValue;
        
        // The fallback is used only when the path is absent from both the file and its jar
        // defaults.
        String value = config.getString(path, defaultValue);
        return plugin.translateColorCodes(value);
    }
    
    /**
     * Get string value from main config
     */
    public String getConfigString(String path, String defaultValue) {
        return getString("config.yml", path, defaultValue);
    }
    
    /**
     * Get string value from messages.yml with fallback
     */
    public String getMessage(String path, String defaultValue) {
        return getString("messages.yml", path, defaultValue);
    }
    
    /**
     * Validate configuration files
     */
    public boolean validateConfigurations() {
        boolean allValid = true;
        
        for (Map.Entry<String, FileConfiguration> entry : configurations.entrySet()) {
            String fileName = entry.getKey();
            FileConfiguration config = entry.getValue();
            
            if (config == null) {
                plugin.getLogger().warning("Configuration " + fileName + " is null");
                allValid = false;
                continue;
            }
            
            // Reading the keys fails if the configuration is corrupted
            try {
                config.getKeys(false);
            } catch (Exception e) {
                plugin.getLogger().warning("Configuration " + fileName + " appears to be corrupted");
                allValid = false;
            }
        }
        
        return allValid;
    }
    
    /**
     * Print configuration statistics
     */
    public void printConfigurationStatistics() {
        plugin.getLogger().info("=== Configuration Statistics ===");
        
        for (Map.Entry<String, FileConfiguration> entry : configurations.entrySet()) {
            String fileName = entry.getKey();
            FileConfiguration config = entry.getValue();
            File file = configFiles.get(fileName);
            
            if (config != null && file != null) {
                // Deep keys include section nodes, so a file holding a section a with children b
                // and c counts 3 keys.
                int keyCount = config.getKeys(true).size();
                // File.length gives 0 for a file that no longer exists on disk.
                long fileSize = file.length();
                
                plugin.getLogger().info(String.format("%s: %d keys, %d bytes", 
                    fileName, keyCount, fileSize));
            }
        }
        
        plugin.getLogger().info("=== End Statistics ===");
    }
    
    /**
     * Create configuration backup
     */
    public void createBackup() {
        File backupFolder = new File(plugin.getDataFolder(), "backups");
        if (!backupFolder.exists()) {
            backupFolder.mkdirs();
        }
        
        // The current time in milliseconds names a new subfolder, so each backup sits beside the
        // earlier ones instead of replacing them.
        String timestamp = String.valueOf(System.currentTimeMillis());
        File timestampFolder = new File(backupFolder, timestamp);
        timestampFolder.mkdirs();
        
        for (Map.Entry<String, File> entry : configFiles.entrySet()) {
            String fileName = entry.getKey();
            File sourceFile = entry.getValue();
            File backupFile = new File(timestampFolder, fileName);
            
            try {
                // Without copy options, Files.copy refuses an existing target and fails on a
                // missing source; each failure is logged and the loop moves on to the next file.
                Files.copy(sourceFile.toPath(), backupFile.toPath());
            } catch (IOException e) {
                plugin.getLogger().warning("Failed to backup " + fileName + ": " + e.getMessage());
            }
        }
        
        plugin.getLogger().info("Created configuration backup in: " + timestampFolder.getName());
    }
    
    /**
     * Check for configuration updates
     */
    public boolean hasConfigurationUpdates() {
        // Compare current configs with default templates
        for (String fileName : CONFIG_FILES) {
            // Walks the fixed list rather than the map, so each bundled template is read from the
            // jar again on every call.
            FileConfiguration current = getConfiguration(fileName);
            
            try (InputStreamReader reader = new InputStreamReader(
                    plugin.getResource(fileName), StandardCharsets.UTF_8)) {
                
                if (reader != null) {
                    FileConfiguration defaultConfig = YamlConfiguration.loadConfiguration(reader);
                    
                    // A differing key count means the file differs from the default template
                    if (defaultConfig.getKeys(true).size() != current.getKeys(true).size()) {
                        // Only the counts of all nested paths are compared, and the first file
                        // whose count differs ends the check; 12 default paths against 12 current
                        // paths counts as no update for that file.
                        return true;
                    }
                }
            } catch (Exception e) {
                // Ignore errors when checking for updates
            }
        }
        
        return false;
    }
    
    /**
     * Update configurations with new default values
     */
    public void updateConfigurations() {
        for (String fileName : CONFIG_FILES) {
            updateConfiguration(fileName);
        }
    }
    
    /**
     * Update specific configuration file with new default values
     */
    private void updateConfiguration(String fileName) {
        // Works on the live object in the map, so added keys are visible to readers at once,
        // before the save writes them to disk.
        FileConfiguration current = getConfiguration(fileName);
        
        try (InputStreamReader reader = new InputStreamReader(
                plugin.getResource(fileName), StandardCharsets.UTF_8)) {
            
            if (reader != null) {
                FileConfiguration defaultConfig = YamlConfiguration.loadConfiguration(reader);
                
                // Add missing keys from default config
                for (String key : defaultConfig.getKeys(true)) {
                    // Passing true ignores the jar defaults attached at load; without it every
                    // bundled key would look present and nothing would ever be added.
                    if (!current.contains(key, true)) {
                        current.set(key, defaultConfig.get(key));
                        plugin.getLogger().info("Added new configuration key: " + key + " to " + fileName);
                    }
                }
                
                // Save updated configuration
                saveConfiguration(fileName);
            }
        } catch (Exception e) {
            // A failure for one file is logged and does not stop updateConfigurations from going
            // on to the next name.
            plugin.getLogger().warning("Failed to update configuration " + fileName + ": " + e.getMessage());
        }
    }
}
