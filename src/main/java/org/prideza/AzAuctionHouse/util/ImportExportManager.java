/*
 * Moves auction listings between this auction house and outside sources. importFromPlugin reads
 * another plugin's YAML listings through a converter and feeds them in batches into the auction
 * manager. exportToFormat writes the current listings to a JSON, CSV or SQL file. Both run off the
 * main thread through CompletableFuture.supplyAsync and report back through ImportResult or
 * ExportResult instead of throwing. Every switch, path, message and limit comes from
 * import-export.yml, which the constructor loads once before it builds the working directory and
 * the converter map.
 */
package org.prideza.AzAuctionHouse.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.prideza.AzAuctionHouse.Main;

/**
 * Holds the loaded settings, the working directory and the converter registry. All three are fixed
 * in the constructor and read by both async jobs.
 */
public class ImportExportManager {
    private final Main plugin;
    private final FileConfiguration config;
    private final File importExportDir;
    /**
     * Keyed by the exact plugin name a caller passes to importFromPlugin, so lookups are
     * case-sensitive.
     */
    private final Map<String, PluginConverter> converters;

    public ImportExportManager(Main plugin) {
        this.plugin = plugin;
        // The config must load first, because the directory name on the next line comes from it.
        this.config = loadConfig();
        this.importExportDir = new File(plugin.getDataFolder(), config.getString("file-handling.directory", "import-export"));
        this.converters = new HashMap<>();
        initializeDirectory();
        registerConverters();
    }

    private FileConfiguration loadConfig() {
        File configFile = new File(plugin.getDataFolder(), "import-export.yml");
        if (!configFile.exists()) {
            // Copies the bundled default only when no file exists; false keeps an edited file from
            // being overwritten.
            plugin.saveResource("import-export.yml", false);
        }
        return YamlConfiguration.loadConfiguration(configFile);
    }

    private void initializeDirectory() {
        // With auto-create off and the folder missing, nothing is made here. Later writes into it
        // then fail with an IOException, which the export turns into a failed result and the
        // backup into a logged warning.
        if (!importExportDir.exists() && config.getBoolean("file-handling.auto-create-directory", true)) {
            importExportDir.mkdirs();
        }
    }

    private void registerConverters() {
        // Each name must also be switched on under supported-plugins.<name>.enabled, which
        // defaults to false, before importFromPlugin accepts it.
        converters.put("zAuctionHouse", new ZAuctionHouseConverter());
        converters.put("AxAuctionHouse", new AxAuctionHouseConverter());
        converters.put("AuctionHouse", new AuctionHouseConverter());
        converters.put("CrazyAuctions", new CrazyAuctionsConverter());
    }

    /**
     * Import auction data from another plugin
     */
    public CompletableFuture<ImportResult> importFromPlugin(String pluginName, Player executor) {
        // Runs on a pool thread, so anything that must reach the player goes through sendMessage.
        // Each early exit returns a failed result with zero items instead of throwing.
        return CompletableFuture.supplyAsync(() -> {
            long startTime = System.currentTimeMillis();
            try {
                if (!config.getBoolean("general.enabled", true)) {
                    return new ImportResult(false, "Import/Export system is disabled", 0);
                }

                PluginConverter converter = converters.get(pluginName);
                if (converter == null) {
                    return new ImportResult(false, "Unsupported plugin: " + pluginName, 0);
                }

                // Checked after the converter lookup, so an unregistered name reports
                // "Unsupported" even when a config entry for it exists.
                if (!config.getBoolean("supported-plugins." + pluginName + ".enabled", false)) {
                    return new ImportResult(false, "Import from " + pluginName + " is disabled", 0);
                }

                sendMessage(executor, config.getString("messages.import.started")
                        .replace("{plugin}", pluginName));

                // Create backup if enabled
                if (config.getBoolean("general.backup-before-import", true)) {
                    // A failed backup is only logged inside createBackup, so the import carries on
                    // without one.
                    createBackup();
                }

                // Load data from the source plugin
                List<ExternalAuctionItem> externalItems = converter.loadItems(
                        config.getConfigurationSection("supported-plugins." + pluginName));

                // Also reached when the source file or section is absent, since readListings then
                // returns an empty list.
                if (externalItems.isEmpty()) {
                    return new ImportResult(false,
                            config.getString("messages.import.no-data").replace("{plugin}", pluginName), 0);
                }

                // Convert and import items
                int imported = 0;
                int batchSize = config.getInt("general.batch-size", 100);
                int batchDelay = config.getInt("general.batch-delay", 50);

                // Example with 250 items and a batch size of 100: the batches cover indexes 0–99,
                // 100–199 and 200–249, and progress reports 100/250, 200/250 and 250/250.
                for (int i = 0; i < externalItems.size(); i += batchSize) {
                    List<ExternalAuctionItem> batch = externalItems.subList(i,
                            Math.min(i + batchSize, externalItems.size()));

                    for (ExternalAuctionItem externalItem : batch) {
                        // Skipped or failed items return false and are not counted. An
                        // IllegalArgumentException escapes instead and ends the whole import
                        // through the catch below, and items from earlier batches stay added.
                        if (validateAndImportItem(externalItem)) {
                            imported++;
                        }
                    }

                    // Send progress message
                    sendMessage(executor, config.getString("messages.import.progress")
                            .replace("{current}", String.valueOf(Math.min(i + batchSize, externalItems.size())))
                            .replace("{total}", String.valueOf(externalItems.size())));

                    // Sleeps only between batches, so with 250 items the delay happens twice and
                    // never after the last batch.
                    if (i + batchSize < externalItems.size()) {
                        Thread.sleep(batchDelay);
                    }
                }

                // Schedules an empty main-thread task when GUI refresh is enabled
                if (config.getBoolean("import.post-import.refresh-gui", true)) {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                    });
                }

                // Elapsed time is in whole seconds by integer division, so a 1999 ms run reports
                // 1.
                return new ImportResult(true,
                        config.getString("messages.import.completed").replace("{count}", String.valueOf(imported))
                                .replace("{time}", String.valueOf((System.currentTimeMillis() - startTime) / 1000)),
                        imported);

            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Error during import from " + pluginName, e);
                // String.valueOf turns a null exception message into text, so building the reply
                // cannot throw on it.
                return new ImportResult(false,
                        config.getString("messages.import.failed").replace("{error}", String.valueOf(e.getMessage())), 0);
            }
        });
    }

    /**
     * Export current auction data to file
     */
    public CompletableFuture<ExportResult> exportToFormat(String format, Player executor) {
        // Follows the same pattern as the import: each exit, exceptions included, becomes an
        // ExportResult whose file is null unless writing succeeded.
        return CompletableFuture.supplyAsync(() -> {
            try {
                if (!config.getBoolean("general.enabled", true)) {
                    return new ExportResult(false, "Import/Export system is disabled", null);
                }

                // The enabled flag is looked up with format in the caller's casing, while the
                // switch below lower-cases it. So "JSON" needs export.formats.JSON.enabled, yet
                // still writes JSON.
                if (!config.getBoolean("export.formats." + format + ".enabled", false)) {
                    return new ExportResult(false, "Export format " + format + " is disabled", null);
                }

                sendMessage(executor, config.getString("messages.export.started").replace("{format}", format));

                // Get all auction items
                List<AuctionItem> items = plugin.getAuctionManager().getAllItems();
                // Expired items are dropped unless include-expired is set, and the emptiness check
                // below then sees only what remains.
                if (!config.getBoolean("export.include-expired", false)) {
                    items.removeIf(AuctionItem::isExpired);
                }

                if (items.isEmpty()) {
                    return new ExportResult(false, config.getString("messages.export.no-data"), null);
                }

                // Generate filename
                String timestamp = new java.text.SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date());
                // With the default pattern, the name is auction_export_ followed by the timestamp
                // and then the configured extension, placed in importExportDir.
                String filename = config.getString("export.filename-format", "auction_export_{timestamp}")
                        .replace("{timestamp}", timestamp);
                String extension = config.getString("export.formats." + format + ".file-extension", ".txt");
                File exportFile = new File(importExportDir, filename + extension);

                // Export based on format
                switch (format.toLowerCase()) {
                    case "json":
                        exportToJson(items, exportFile);
                        break;
                    case "csv":
                        exportToCsv(items, exportFile);
                        break;
                    case "sql":
                        exportToSql(items, exportFile);
                        break;
                    // Reached for a format that is enabled in the config but has no writer here;
                    // no file has been created by then.
                    default:
                        return new ExportResult(false, "Unsupported export format: " + format, null);
                }

                return new ExportResult(true,
                        config.getString("messages.export.completed").replace("{count}", String.valueOf(items.size()))
                                .replace("{file}", exportFile.getName()),
                        exportFile);

            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Error during export to " + format, e);
                return new ExportResult(false,
                        config.getString("messages.export.failed").replace("{error}", String.valueOf(e.getMessage())), null);
            }
        });
    }

    /**
     * Returns true only when the item reached addItem; false means it was skipped, or failed with
     * a logged warning. Checks run in the order item, seller, duplicate, expiry, and the first one
     * that rejects decides.
     */
    private boolean validateAndImportItem(ExternalAuctionItem externalItem) {
        try {
            // Validate item
            if (config.getBoolean("import.validation.validate-items", true)) {
                if (externalItem.getItemStack() == null || externalItem.getItemStack().getType() == Material.AIR) {
                    // With skip-invalid off, the exception thrown next is rethrown by the handler
                    // below and aborts the entire import run.
                    if (config.getBoolean("import.validation.skip-invalid", true)) {
                        return false;
                    }
                    throw new IllegalArgumentException("Invalid item data");
                }
            }

            // Validate UUID
            if (config.getBoolean("import.validation.validate-uuids", true)) {
                if (externalItem.getSellerUUID() == null) {
                    if (config.getBoolean("import.validation.skip-invalid", true)) {
                        return false;
                    }
                    throw new IllegalArgumentException("Invalid seller UUID");
                }
            }

            // Check for duplicates
            if (config.getBoolean("import.validation.check-duplicates", true)) {
                if (plugin.getAuctionManager().getItem(externalItem.getItemUUID()) != null) {
                    String conflictResolution = config.getString("import.conflicts.duplicate-ids", "skip");
                    // Any setting other than "skip" falls through and passes the existing ID to
                    // addItem unchanged.
                    if ("skip".equals(conflictResolution)) {
                        return false;
                    }
                }
            }

            // Check expired items
            if (externalItem.isExpired()) {
                String expiredHandling = config.getString("import.conflicts.expired-items", "skip");
                // Any other value likewise lets an expired listing in, and its remaining time is
                // then clamped to one minute below.
                if ("skip".equals(expiredHandling)) {
                    return false;
                }
            }

            // Convert and add to auction manager
            long currentTime = System.currentTimeMillis();
            long timeRemaining = externalItem.getExpirationTime() - currentTime;
            // Remaining milliseconds become whole minutes, floored at one. Example: 150000 ms left
            // gives 150000 / 60000 = 2 minutes, while an expiration already past gives zero or
            // less and becomes 1.
            int expirationMinutes = Math.max(1, (int) (timeRemaining / (1000 * 60)));

            plugin.getAuctionManager().addItem(
                    externalItem.getItemUUID(),
                    externalItem.getSellerUUID(),
                    externalItem.getItemStack(),
                    externalItem.getPrice(),
                    expirationMinutes);

            return true;

        } catch (IllegalArgumentException e) {
            throw e; // skip-invalid is off: the import stops
        } catch (Exception e) {
            // Any other failure, for example one from addItem, costs only this item.
            plugin.getLogger().warning("Failed to import item: " + e.getMessage());
            return false;
        }
    }

    /**
     * Builds the JSON text by hand, one field per line, writing each item's material and amount
     * rather than the full item. createBackup uses it too.
     */
    private void exportToJson(List<AuctionItem> items, File file) throws IOException {
        try (FileWriter writer = new FileWriter(file, StandardCharsets.UTF_8)) {
            writer.write("{\n");
            writer.write("  \"export_info\": {\n");
            writer.write("    \"plugin\": \"AzAuctionHouse\",\n");
            writer.write("    \"version\": \"1.0.0\",\n");
            // Uses the Date.toString form, unlike the numeric epoch values written for each item.
            writer.write("    \"timestamp\": \"" + new java.util.Date() + "\",\n");
            writer.write("    \"total_items\": " + items.size() + "\n");
            writer.write("  },\n");
            writer.write("  \"auctions\": [\n");

            for (int i = 0; i < items.size(); i++) {
                AuctionItem item = items.get(i);
                writer.write("    {\n");
                writer.write("      \"id\": \"" + item.getItemUUID() + "\",\n");
                writer.write("      \"seller\": \"" + item.getSeller() + "\",\n");
                writer.write("      \"price\": " + item.getPrice() + ",\n");
                writer.write("      \"timestamp\": " + item.getTimestamp() + ",\n");
                writer.write("      \"expiration\": " + item.getExpirationTime() + ",\n");
                writer.write("      \"item_type\": \"" + item.getItem().getType() + "\",\n");
                writer.write("      \"amount\": " + item.getItem().getAmount() + "\n");
                // A comma follows every entry except the last, so the array stays well-formed for
                // any non-zero item count.
                writer.write("    }" + (i < items.size() - 1 ? "," : "") + "\n");
            }

            writer.write("  ]\n");
            writer.write("}\n");
        }
    }

    private void exportToCsv(List<AuctionItem> items, File file) throws IOException {
        try (FileWriter writer = new FileWriter(file, StandardCharsets.UTF_8)) {
            String delimiter = config.getString("export.formats.csv.delimiter", ",");
            // Write header
            if (config.getBoolean("export.formats.csv.include-headers", true)) {
                // Example: with ";" as the delimiter, the header becomes
                // ID;Seller;Price;Timestamp;Expiration;ItemType;Amount.
                writer.write("ID,Seller,Price,Timestamp,Expiration,ItemType,Amount\n".replace(",", delimiter));
            }

            for (AuctionItem item : items) {
                // Column order matches the header: id, seller, price, timestamp, expiration, item
                // type, amount.
                writer.write(String.join(delimiter,
                        item.getItemUUID().toString(),
                        item.getSeller().toString(),
                        String.valueOf(item.getPrice()),
                        String.valueOf(item.getTimestamp()),
                        String.valueOf(item.getExpirationTime()),
                        item.getItem().getType().toString(),
                        String.valueOf(item.getItem().getAmount())) + "\n");
            }
        }
    }

    /**
     * Writes one INSERT per item, optionally preceded by CREATE TABLE IF NOT EXISTS, so the file
     * can also run against a table that already exists.
     */
    private void exportToSql(List<AuctionItem> items, File file) throws IOException {
        try (FileWriter writer = new FileWriter(file, StandardCharsets.UTF_8)) {
            // The configured name is placed into every statement exactly as written.
            String tableName = config.getString("export.formats.sql.table-name", "auction_items");

            if (config.getBoolean("export.formats.sql.include-create-table", true)) {
                writer.write("CREATE TABLE IF NOT EXISTS " + tableName + " (\n");
                writer.write("  id VARCHAR(36) PRIMARY KEY,\n");
                writer.write("  seller VARCHAR(36) NOT NULL,\n");
                writer.write("  price DECIMAL(10,2) NOT NULL,\n");
                writer.write("  timestamp BIGINT NOT NULL,\n");
                writer.write("  expiration BIGINT NOT NULL,\n");
                writer.write("  item_type VARCHAR(50) NOT NULL,\n");
                writer.write("  amount INT NOT NULL\n");
                writer.write(");\n\n");
            }

            for (AuctionItem item : items) {
                writer.write("INSERT INTO " + tableName
                        + " (id, seller, price, timestamp, expiration, item_type, amount) VALUES (");
                // UUIDs and the material name are written as single-quoted strings, and numeric
                // fields are written bare.
                writer.write("'" + item.getItemUUID() + "', ");
                writer.write("'" + item.getSeller() + "', ");
                writer.write(item.getPrice() + ", ");
                writer.write(item.getTimestamp() + ", ");
                writer.write(item.getExpirationTime() + ", ");
                writer.write("'" + item.getItem().getType() + "', ");
                writer.write(item.getItem().getAmount() + ");\n");
            }
        }
    }

    /**
     * Snapshots every current item, expired ones included, into backup_<timestamp>.json in the
     * working directory, using the same writer as the JSON export.
     */
    private void createBackup() {
        try {
            String timestamp = new java.text.SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date());
            File backupFile = new File(importExportDir, "backup_" + timestamp + ".json");
            List<AuctionItem> allItems = plugin.getAuctionManager().getAllItems();
            exportToJson(allItems, backupFile);
            plugin.getLogger().info("Created backup: " + backupFile.getName());
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to create backup: " + e.getMessage());
        }
    }

    private void sendMessage(Player player, String message) {
        // A null executor or an offline player gets no message.
        if (player != null && player.isOnline()) {
            // Hands delivery to the main thread because callers run on pool threads; & becomes the
            // § colour prefix that the client reads.
            Bukkit.getScheduler().runTask(plugin, () -> player.sendMessage(message.replace("&", "§")));
        }
    }

    // Result classes
    public static class ImportResult {
        /**
         * Immutable outcome handed over when the future completes; itemsImported is 0 on every
         * failure path.
         */
        private final boolean success;
        private final String message;
        private final int itemsImported;

        public ImportResult(boolean success, String message, int itemsImported) {
            this.success = success;
            this.message = message;
            this.itemsImported = itemsImported;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }

        public int getItemsImported() {
            return itemsImported;
        }
    }

    public static class ExportResult {
        private final boolean success;
        private final String message;
        /**
         * Null on every failure path; it is set only after the file has been written.
         */
        private final File file;

        public ExportResult(boolean success, String message, File file) {
            this.success = success;
            this.message = message;
            this.file = file;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }

        public File getFile() {
            return file;
        }
    }

    // Plugin converters
    public static abstract class PluginConverter {
        /**
         * Receives the supported-plugins.<name> section of import-export.yml and returns the
         * listings found; an empty list means there is nothing to import.
         */
        public abstract List<ExternalAuctionItem> loadItems(ConfigurationSection config) throws Exception;

        /**
         * Reads the listings under section of file (relative to the server folder), by the key names under keys
         */
        protected List<ExternalAuctionItem> readListings(ConfigurationSection config) {
            // Loads the file named by "file", descends to the path under "section", and treats
            // each direct child as one listing whose field names come from the keys.* entries.
            List<ExternalAuctionItem> items = new ArrayList<>();
            ConfigurationSection listings = YamlConfiguration.loadConfiguration(new File(config.getString("file", "")))
                    .getConfigurationSection(config.getString("section", ""));
            // A missing section, or a source file that did not load, yields an empty list.
            if (listings == null) {
                return items;
            }
            for (String key : listings.getKeys(false)) {
                ConfigurationSection listing = listings.getConfigurationSection(key);
                Object item = listing == null ? null : listing.get(config.getString("keys.item", "item"));
                // Skips children that are not sections, or whose item entry did not deserialize
                // into an ItemStack.
                if (!(item instanceof ItemStack)) {
                    continue;
                }
                UUID seller;
                // A seller that does not parse as a UUID skips only this listing.
                try {
                    seller = UUID.fromString(listing.getString(config.getString("keys.seller", "seller"), ""));
                } catch (IllegalArgumentException e) {
                    continue;
                }
                // The ID is a name-based UUID of the section name plus the listing key, for
                // example "zAuctionHouse.42". Re-importing the same source therefore yields the
                // same IDs, which lets the duplicate check catch them.
                items.add(new ExternalAuctionItem(UUID.nameUUIDFromBytes((config.getName() + "." + key).getBytes(StandardCharsets.UTF_8)),
                        seller, null, (ItemStack) item,
                        listing.getDouble(config.getString("keys.price", "price")),
                        listing.getLong(config.getString("keys.listed-at", "listed-at"), System.currentTimeMillis()),
                        listing.getLong(config.getString("keys.expires", "expires")),
                        config.getName()));
            }
            return items;
        }
    }

    /**
     * Registered as zAuctionHouse and delegates to the shared readListings, so this source is
     * described entirely by its config keys.
     */
    private static class ZAuctionHouseConverter extends PluginConverter {
        @Override
        public List<ExternalAuctionItem> loadItems(ConfigurationSection config) throws Exception {
            return readListings(config);
        }
    }

    /**
     * Registered as AxAuctionHouse; reads through readListings with whatever keys its config
     * section sets.
     */
    private static class AxAuctionHouseConverter extends PluginConverter {
        @Override
        public List<ExternalAuctionItem> loadItems(ConfigurationSection config) throws Exception {
            return readListings(config);
        }
    }

    /**
     * Registered as AuctionHouse; like the others, only its config section tells it apart.
     */
    private static class AuctionHouseConverter extends PluginConverter {
        @Override
        public List<ExternalAuctionItem> loadItems(ConfigurationSection config) throws Exception {
            return readListings(config);
        }
    }

    /**
     * Registered as CrazyAuctions; reads through the same readListings path as every other
     * converter here.
     */
    private static class CrazyAuctionsConverter extends PluginConverter {
        @Override
        public List<ExternalAuctionItem> loadItems(ConfigurationSection config) throws Exception {
            return readListings(config);
        }
    }
}
