/*
 * Turns an ItemStack into a Base64 string and back again. serializeItemStack writes three things
 * into one Bukkit object stream: a UTF header made of VERSION_HEADER plus the version number, then
 * the whole item through writeObject, then a run of UTF "PREFIX:value" entries closed by
 * "END_META". The bytes are then Base64-encoded in lines. deserializeItemStack decodes the text,
 * checks the header and lets readItemByVersion pick a reader; that reader reads the item and, for
 * versions 2 and 3, applies each entry to it until END_META or the end of the data. Failures on
 * either side are logged and become an empty string or an air stack rather than being thrown.
 */
package org.prideza.AzAuctionHouse.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;
import org.yaml.snakeyaml.external.biz.base64Coder.Base64Coder;

/**
 * Serializes ItemStacks to Base64 strings with a version header,
 * followed by extra metadata entries terminated by an end marker.
 */
public class ItemSerializer {

    /**
     * Shared by every method here; serialization and deserialization failures are reported through
     * it instead of reaching callers.
     */
    private static final Logger logger = Logger.getLogger(ItemSerializer.class.getName());

    // Version for serialization format compatibility
    private static final int CURRENT_VERSION = 3;
    /**
     * Written as the prefix of the first UTF string, and readers take everything after it as the
     * version number, so with CURRENT_VERSION 3 the header reads "AZAH_ITEM_V3".
     */
    private static final String VERSION_HEADER = "AZAH_ITEM_V";

    // Metadata markers
    private static final String ENCHANTMENT_MARKER = "ENCH:";
    private static final String LORE_MARKER = "LORE:";
    private static final String NAME_MARKER = "NAME:";
    private static final String NBT_MARKER = "NBT:";

    /**
     * Serializes an item with a version header and extended metadata.
     * Returns an empty string for null or air items, or on failure.
     */
    public static String serializeItemStack(ItemStack item) {
        // Null and air give an empty string, which deserializeItemStack maps back to air, so empty
        // slots round-trip.
        if (item == null || item.getType() == Material.AIR) {
            return "";
        }

        // Any exception ends in the catch below and yields the same empty string as an air item.
        // That includes the UTFDataFormatException writeUTF throws when one entry exceeds 65535
        // encoded bytes, as a long book can.
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(outputStream);

            // Write version header
            dataOutput.writeUTF(VERSION_HEADER + CURRENT_VERSION);

            // Write the complete ItemStack using Bukkit's serialization
            dataOutput.writeObject(item);

            // Write additional metadata entries
            writeExtendedMetadata(dataOutput, item);

            // Closing flushes the object stream's internal buffer into outputStream; reading the
            // byte array before this could miss the tail of the data.
            dataOutput.close();
            // encodeLines breaks the Base64 text into lines, and decodeLines in
            // deserializeItemStack accepts that layout.
            return Base64Coder.encodeLines(outputStream.toByteArray());

        } catch (Exception e) {
            logger.severe("Failed to serialize ItemStack: " + e.getMessage());
            return "";
        }
    }

    /**
     * Deserializes an item, handling multiple format versions.
     * Returns air for empty input or on failure.
     */
    public static ItemStack deserializeItemStack(String data) {
        // Blank input, such as the empty string serializeItemStack returns for air, null or a
        // failure, becomes air.
        if (data == null || data.trim().isEmpty()) {
            return new ItemStack(Material.AIR);
        }

        // Bad Base64, a truncated stream, a non-numeric version or a failed cast all land in the
        // catch below and give air.
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64Coder.decodeLines(data));
            BukkitObjectInputStream dataInput = new BukkitObjectInputStream(inputStream);

            // Read version header
            String versionHeader = dataInput.readUTF();
            // Without the prefix the data was not written by serializeItemStack, so nothing
            // further is read.
            if (!versionHeader.startsWith(VERSION_HEADER)) {
                logger.warning("Invalid version header in serialized item: " + versionHeader);
                return new ItemStack(Material.AIR);
            }

            // Everything after the prefix must parse as an int: "AZAH_ITEM_V3" gives 3, while a
            // bare "AZAH_ITEM_V" makes parseInt throw, which the catch turns into air.
            int version = Integer.parseInt(versionHeader.substring(VERSION_HEADER.length()));

            ItemStack item = readItemByVersion(dataInput, version);
            dataInput.close();

            // A stream that held a null object gives air instead of null, so every return path of
            // this method yields a stack.
            return item != null ? item : new ItemStack(Material.AIR);

        } catch (Exception e) {
            logger.severe("Failed to deserialize ItemStack: " + e.getMessage());
            return new ItemStack(Material.AIR);
        }
    }

    /**
     * Writes extra metadata entries after the serialized item.
     */
    private static void writeExtendedMetadata(BukkitObjectOutputStream dataOutput, ItemStack item) throws IOException {
        // With no meta not even END_META is written; the readers' EOFException handling then ends
        // the entry loop instead.
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }

        // Write custom model data if present
        if (meta.hasCustomModelData()) {
            // Each entry is one UTF string "PREFIX:value", and readers dispatch on the prefix, so
            // a new prefix needs a matching branch in processMetadataEntry or
            // processExtendedMetadataEntry.
            dataOutput.writeUTF("CUSTOM_MODEL:" + meta.getCustomModelData());
        }

        // Write attribute modifiers if present
        if (meta.hasAttributeModifiers()) {
            dataOutput.writeUTF("ATTRIBUTES:" + serializeAttributes(meta));
        }

        // Write persistent data container if present
        if (!meta.getPersistentDataContainer().isEmpty()) {
            dataOutput.writeUTF("PDC:" + serializePersistentData(meta));
        }

        // Write item flags if present
        if (!meta.getItemFlags().isEmpty()) {
            dataOutput.writeUTF("FLAGS:" + serializeItemFlags(meta));
        }

        // Special handling for specific item types
        writeSpecialMetadata(dataOutput, meta);

        // End marker
        dataOutput.writeUTF("END_META");
    }

    /**
     * Handles specialized metadata for specific item types.
     */
    private static void writeSpecialMetadata(BukkitObjectOutputStream dataOutput, ItemMeta meta) throws IOException {
        // The else-if chain writes at most one type-specific group: the first of these interfaces,
        // in this order, that the meta implements.
        if (meta instanceof BookMeta) {
            writeBookMetadata(dataOutput, (BookMeta) meta);
        } else if (meta instanceof SkullMeta) {
            writeSkullMetadata(dataOutput, (SkullMeta) meta);
        } else if (meta instanceof LeatherArmorMeta) {
            writeLeatherArmorMetadata(dataOutput, (LeatherArmorMeta) meta);
        } else if (meta instanceof PotionMeta) {
            writePotionMetadata(dataOutput, (PotionMeta) meta);
        } else if (meta instanceof FireworkMeta) {
            writeFireworkMetadata(dataOutput, (FireworkMeta) meta);
        } else if (meta instanceof EnchantmentStorageMeta) {
            writeEnchantmentStorageMetadata(dataOutput, (EnchantmentStorageMeta) meta);
        } else if (meta instanceof MapMeta) {
            writeMapMetadata(dataOutput, (MapMeta) meta);
        } else if (meta instanceof BannerMeta) {
            writeBannerMetadata(dataOutput, (BannerMeta) meta);
        }
    }

    // Specialized metadata writers
    private static void writeBookMetadata(BukkitObjectOutputStream dataOutput, BookMeta meta) throws IOException {
        // Each part is written only when present, so parts that are absent stay as writeObject
        // restored them when the item is read back.
        if (meta.hasTitle()) {
            dataOutput.writeUTF("BOOK_TITLE:" + meta.getTitle());
        }
        if (meta.hasAuthor()) {
            dataOutput.writeUTF("BOOK_AUTHOR:" + meta.getAuthor());
        }
        if (meta.hasPages()) {
            // All pages are packed into one string by serializeStringList, so together they must
            // fit within a single writeUTF call.
            dataOutput.writeUTF("BOOK_PAGES:" + serializeStringList(meta.getPages()));
        }
        if (meta.hasGeneration()) {
            dataOutput.writeUTF("BOOK_GENERATION:" + meta.getGeneration().toString());
        }
    }

    private static void writeSkullMetadata(BukkitObjectOutputStream dataOutput, SkullMeta meta) throws IOException {
        if (meta.hasOwner()) {
            dataOutput.writeUTF("SKULL_OWNER:" + meta.getOwner());
        }
    }

    private static void writeLeatherArmorMetadata(BukkitObjectOutputStream dataOutput, LeatherArmorMeta meta) throws IOException {
        // The colour is packed as one RGB int, so pure red 0xFF0000 becomes
        // "LEATHER_COLOR:16711680".
        dataOutput.writeUTF("LEATHER_COLOR:" + meta.getColor().asRGB());
    }

    private static void writePotionMetadata(BukkitObjectOutputStream dataOutput, PotionMeta meta) throws IOException {
        if (meta.hasColor()) {
            dataOutput.writeUTF("POTION_COLOR:" + meta.getColor().asRGB());
        }
        if (meta.hasCustomEffects()) {
            dataOutput.writeUTF("POTION_EFFECTS:" + serializePotionEffects(meta));
        }
    }

    private static void writeFireworkMetadata(BukkitObjectOutputStream dataOutput, FireworkMeta meta) throws IOException {
        // Power is an int that every firework meta has, even when it is zero, so it is written
        // without a presence check.
        dataOutput.writeUTF("FIREWORK_POWER:" + meta.getPower());
        if (meta.hasEffects()) {
            dataOutput.writeUTF("FIREWORK_EFFECTS:" + serializeFireworkEffects(meta));
        }
    }

    private static void writeEnchantmentStorageMetadata(BukkitObjectOutputStream dataOutput, EnchantmentStorageMeta meta) throws IOException {
        if (meta.hasStoredEnchants()) {
            dataOutput.writeUTF("STORED_ENCHANTS:" + serializeEnchantments(meta.getStoredEnchants()));
        }
    }

    private static void writeMapMetadata(BukkitObjectOutputStream dataOutput, MapMeta meta) throws IOException {
        if (meta.hasMapView()) {
            dataOutput.writeUTF("MAP_ID:" + meta.getMapView().getId());
        }
        if (meta.hasColor()) {
            dataOutput.writeUTF("MAP_COLOR:" + meta.getColor().asRGB());
        }
        if (meta.hasLocationName()) {
            dataOutput.writeUTF("MAP_LOCATION:" + meta.getLocationName());
        }
    }

    private static void writeBannerMetadata(BukkitObjectOutputStream dataOutput, BannerMeta meta) throws IOException {
        if (meta.numberOfPatterns() > 0) {
            dataOutput.writeUTF("BANNER_PATTERNS:" + serializeBannerPatterns(meta));
        }
    }

    /**
     * Reads item data according to the format version.
     */
    private static ItemStack readItemByVersion(BukkitObjectInputStream dataInput, int version)
            throws IOException, ClassNotFoundException {

        // Versions 1 and 2 keep their own readers; 3 and any other number, including 0 or a
        // negative from an edited header, use the current reader.
        switch (version) {
            case 1:
                return readVersionOne(dataInput);
            case 2:
                return readVersionTwo(dataInput);
            case 3:
            default:
                return readVersionThree(dataInput);
        }
    }

    /**
     * Version 1: the item only, no metadata entries.
     */
    private static ItemStack readVersionOne(BukkitObjectInputStream dataInput)
            throws IOException, ClassNotFoundException {
        // Version 1 data ends right after the item, so no entry loop runs.
        return (ItemStack) dataInput.readObject();
    }

    /**
     * Version 2: the item followed by basic metadata entries.
     */
    private static ItemStack readVersionTwo(BukkitObjectInputStream dataInput)
            throws IOException, ClassNotFoundException {
        // readObject restores the full item first; the entries read below only adjust its meta
        // afterwards.
        ItemStack item = (ItemStack) dataInput.readObject();

        // Read any basic additional metadata
        readBasicMetadata(dataInput, item);

        return item;
    }

    /**
     * Version 3: the item followed by extended metadata entries.
     */
    private static ItemStack readVersionThree(BukkitObjectInputStream dataInput)
            throws IOException, ClassNotFoundException {
        ItemStack item = (ItemStack) dataInput.readObject();

        // Read extended metadata
        readExtendedMetadata(dataInput, item);

        return item;
    }

    /**
     * Reads basic additional metadata (version 2 format).
     */
    private static void readBasicMetadata(BukkitObjectInputStream dataInput, ItemStack item) throws IOException {
        // Reads until END_META. A stream that ends first raises EOFException, which is caught so
        // that data written without the marker, such as an item without meta, keeps whatever was
        // read.
        try {
            String metaData;
            // Version 2 entries go only through processMetadataEntry, so just CUSTOM_MODEL entries
            // take effect and every other entry is read and dropped.
            while (!(metaData = dataInput.readUTF()).equals("END_META")) {
                processMetadataEntry(item, metaData);
            }
        } catch (EOFException e) {
            // End of data
        }
    }

    /**
     * Reads extended metadata (version 3 format).
     */
    private static void readExtendedMetadata(BukkitObjectInputStream dataInput, ItemStack item) throws IOException {
        // Same loop as readBasicMetadata but with the wider dispatcher; other IOExceptions still
        // propagate to deserializeItemStack, which returns air.
        try {
            String metaData;
            while (!(metaData = dataInput.readUTF()).equals("END_META")) {
                processExtendedMetadataEntry(item, metaData);
            }
        } catch (EOFException e) {
            // End of data
        }
    }

    /**
     * Processes a single metadata entry.
     */
    private static void processMetadataEntry(ItemStack item, String metaData) {
        // 13 is the length of "CUSTOM_MODEL:", so "CUSTOM_MODEL:1001" sets 1001. A non-numeric
        // value throws NumberFormatException, which nothing catches before deserializeItemStack,
        // so the whole item becomes air in either version.
        if (metaData.startsWith("CUSTOM_MODEL:")) {
            int modelData = Integer.parseInt(metaData.substring(13));
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                // getItemMeta hands back a copy, so the change only sticks once setItemMeta stores
                // it.
                meta.setCustomModelData(modelData);
                item.setItemMeta(meta);
            }
        }
    }

    /**
     * Processes extended metadata entries.
     */
    private static void processExtendedMetadataEntry(ItemStack item, String metaData) {
        // Runs first and outside the try below, so a bad CUSTOM_MODEL value escapes to
        // deserializeItemStack instead of being logged and skipped here.
        processMetadataEntry(item, metaData); // Handle basic metadata

        // Fetched after the basic step, so this copy already carries any custom model data just
        // set; fetching it earlier would let setItemMeta below overwrite that change.
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;

        try {
            // Each substring offset equals its prefix length: 11 for "ATTRIBUTES:", 4 for "PDC:",
            // 6 for "FLAGS:".
            if (metaData.startsWith("ATTRIBUTES:")) {
                deserializeAttributes(meta, metaData.substring(11));
            } else if (metaData.startsWith("PDC:")) {
                deserializePersistentData(meta, metaData.substring(4));
            } else if (metaData.startsWith("FLAGS:")) {
                deserializeItemFlags(meta, metaData.substring(6));
            } else if (metaData.startsWith("BOOK_")) {
                // Type groups receive the whole entry, prefix included, so each processor can tell
                // its sub-fields apart; it returns at once if the meta is not of its type.
                processBookMetadata(meta, metaData);
            } else if (metaData.startsWith("SKULL_")) {
                processSkullMetadata(meta, metaData);
            } else if (metaData.startsWith("LEATHER_")) {
                processLeatherArmorMetadata(meta, metaData);
            } else if (metaData.startsWith("POTION_")) {
                processPotionMetadata(meta, metaData);
            } else if (metaData.startsWith("FIREWORK_")) {
                processFireworkMetadata(meta, metaData);
            } else if (metaData.startsWith("STORED_ENCHANTS:")) {
                processEnchantmentStorageMetadata(meta, metaData);
            } else if (metaData.startsWith("MAP_")) {
                processMapMetadata(meta, metaData);
            } else if (metaData.startsWith("BANNER_")) {
                processBannerMetadata(meta, metaData);
            }

            // Stored even when no branch matched, for example after a CUSTOM_MODEL entry; this is
            // harmless because the meta was re-read after that change.
            item.setItemMeta(meta);

        } catch (Exception e) {
            // A failing entry is logged and skipped, and the loop in readExtendedMetadata goes on
            // to the next one.
            logger.warning("Failed to process metadata entry: " + metaData + " - " + e.getMessage());
        }
    }

    // Utility methods for serialization
    private static String serializeStringList(List<String> list) {
        // Null and empty lists both give ""; a list holding one empty page also gives "", which
        // reads back as an empty list.
        if (list == null || list.isEmpty()) return "";

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            // For pages ["a§b", "c"] the result is "a§_b§§c".
            if (i > 0) sb.append("§§"); // Use double section sign as delimiter
            // After escaping, every section sign from the content is followed by "_", so "§§" can
            // only come from the delimiter, and splitting finds the delimiter first even when a
            // page starts with "§".
            sb.append(list.get(i).replace("§", "§_")); // Escape each section sign, so no page holds the delimiter
        }
        return sb.toString();
    }

    private static List<String> deserializeStringList(String data) {
        if (data == null || data.isEmpty()) return new ArrayList<>();

        List<String> result = new ArrayList<>();
        // Limit -1 keeps trailing empty pages, so "x§§" splits into "x" and "".
        String[] parts = data.split("§§", -1);
        for (String part : parts) {
            // Exact reverse of the escape: a page holding "§_" was written as "§__" and comes back
            // as "§_".
            result.add(part.replace("§_", "§")); // Unescape section signs
        }
        return result;
    }

    private static String serializeEnchantments(Map<Enchantment, Integer> enchantments) {
        if (enchantments == null || enchantments.isEmpty()) return "";

        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
            if (!first) sb.append(",");
            // Each entry becomes the enchantment's namespaced key, a colon and the level, for
            // example "minecraft:sharpness:5"; entries are joined by commas in the map's iteration
            // order.
            sb.append(entry.getKey().getKey().toString()).append(":").append(entry.getValue());
            first = false;
        }
        return sb.toString();
    }

    private static String serializeAttributes(ItemMeta meta) {
        return "";
    }

    private static String serializePersistentData(ItemMeta meta) {
        return "";
    }

    private static String serializeItemFlags(ItemMeta meta) {
        // Flag enum names are joined by commas, for example "HIDE_ENCHANTS,HIDE_ATTRIBUTES", which
        // deserializeItemFlags splits apart again.
        if (meta.getItemFlags().isEmpty()) return "";

        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (ItemFlag flag : meta.getItemFlags()) {
            if (!first) sb.append(",");
            sb.append(flag.name());
            first = false;
        }
        return sb.toString();
    }

    private static String serializePotionEffects(PotionMeta meta) {
        return "";
    }

    private static String serializeFireworkEffects(FireworkMeta meta) {
        return "";
    }

    private static String serializeBannerPatterns(BannerMeta meta) {
        return "";
    }

    // Deserialization methods
    private static void deserializeAttributes(ItemMeta meta, String data) {
    }

    private static void deserializePersistentData(ItemMeta meta, String data) {
    }

    private static void deserializeItemFlags(ItemMeta meta, String data) {
        if (data == null || data.isEmpty()) return;

        // Each name is trimmed and looked up with valueOf; an unknown name throws
        // IllegalArgumentException, which is logged so the remaining flags still apply.
        String[] flags = data.split(",");
        for (String flagName : flags) {
            try {
                ItemFlag flag = ItemFlag.valueOf(flagName.trim());
                meta.addItemFlags(flag);
            } catch (IllegalArgumentException e) {
                logger.warning("Unknown item flag: " + flagName);
            }
        }
    }

    // Specialized metadata processors
    private static void processBookMetadata(ItemMeta meta, String metaData) {
        // The pattern-matching instanceof both checks the type and binds the cast; a BOOK_ entry
        // on meta of another type is ignored.
        if (!(meta instanceof BookMeta bookMeta)) return;

        if (metaData.startsWith("BOOK_TITLE:")) {
            bookMeta.setTitle(metaData.substring(11));
        } else if (metaData.startsWith("BOOK_AUTHOR:")) {
            bookMeta.setAuthor(metaData.substring(12));
        } else if (metaData.startsWith("BOOK_PAGES:")) {
            // 11 strips "BOOK_PAGES:"; the rest is split back into pages by deserializeStringList.
            List<String> pages = deserializeStringList(metaData.substring(11));
            bookMeta.setPages(pages);
        } else if (metaData.startsWith("BOOK_GENERATION:")) {
            try {
                // The generation travels by enum name, for example "BOOK_GENERATION:ORIGINAL"; an
                // unknown name is logged and the restored generation stays.
                BookMeta.Generation generation = BookMeta.Generation.valueOf(metaData.substring(16));
                bookMeta.setGeneration(generation);
            } catch (IllegalArgumentException e) {
                logger.warning("Unknown book generation: " + metaData.substring(16));
            }
        }
    }

    private static void processSkullMetadata(ItemMeta meta, String metaData) {
        if (!(meta instanceof SkullMeta skullMeta)) return;

        // Applies only when the restored skull has no owner, so an owner that came back through
        // writeObject takes precedence over this entry.
        if (metaData.startsWith("SKULL_OWNER:") && !skullMeta.hasOwner()) {
            skullMeta.setOwner(metaData.substring(12));
        }
    }

    private static void processLeatherArmorMetadata(ItemMeta meta, String metaData) {
        if (!(meta instanceof LeatherArmorMeta leatherMeta)) return;

        if (metaData.startsWith("LEATHER_COLOR:")) {
            try {
                // 14 strips "LEATHER_COLOR:". fromRGB rejects values outside 0 to 0xFFFFFF with an
                // IllegalArgumentException that is not caught here; processExtendedMetadataEntry
                // logs it instead.
                int rgb = Integer.parseInt(metaData.substring(14));
                leatherMeta.setColor(Color.fromRGB(rgb));
            } catch (NumberFormatException e) {
                logger.warning("Invalid leather armor color: " + metaData.substring(14));
            }
        }
    }

    private static void processPotionMetadata(ItemMeta meta, String metaData) {
        if (!(meta instanceof PotionMeta potionMeta)) return;

        if (metaData.startsWith("POTION_COLOR:")) {
            try {
                // 13 strips "POTION_COLOR:", and a value such as "POTION_COLOR:255" gives pure
                // blue.
                int rgb = Integer.parseInt(metaData.substring(13));
                potionMeta.setColor(Color.fromRGB(rgb));
            } catch (NumberFormatException e) {
                logger.warning("Invalid potion color: " + metaData.substring(13));
            }
        }
    }

    private static void processFireworkMetadata(ItemMeta meta, String metaData) {
        if (!(meta instanceof FireworkMeta fireworkMeta)) return;

        if (metaData.startsWith("FIREWORK_POWER:")) {
            try {
                // 15 strips "FIREWORK_POWER:".
                int power = Integer.parseInt(metaData.substring(15));
                fireworkMeta.setPower(power);
            } catch (NumberFormatException e) {
                logger.warning("Invalid firework power: " + metaData.substring(15));
            }
        }
    }

    private static void processEnchantmentStorageMetadata(ItemMeta meta, String metaData) {
        if (!(meta instanceof EnchantmentStorageMeta enchantMeta)) return;

        if (metaData.startsWith("STORED_ENCHANTS:")) {
            metaData.substring(16);
        }
    }

    private static void processMapMetadata(ItemMeta meta, String metaData) {
        if (!(meta instanceof MapMeta mapMeta)) return;

        if (metaData.startsWith("MAP_COLOR:")) {
            try {
                // 10 strips "MAP_COLOR:"; the location branch below strips the 13 characters of
                // "MAP_LOCATION:".
                int rgb = Integer.parseInt(metaData.substring(10));
                mapMeta.setColor(Color.fromRGB(rgb));
            } catch (NumberFormatException e) {
                logger.warning("Invalid map color: " + metaData.substring(10));
            }
        } else if (metaData.startsWith("MAP_LOCATION:")) {
            mapMeta.setLocationName(metaData.substring(13));
        }
    }

    private static void processBannerMetadata(ItemMeta meta, String metaData) {
        if (!(meta instanceof BannerMeta bannerMeta)) return;
    }

    /**
     * Returns the item's display name, or a readable name built from its material.
     */
    public static String getItemDisplayName(ItemStack item) {
        // Null and air both get the fixed label "Air" rather than a material-derived name.
        if (item == null || item.getType() == Material.AIR) return "Air";

        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            return meta.getDisplayName();
        }

        // Get a nice name from the material
        String materialName = item.getType().name();
        StringBuilder displayName = new StringBuilder();

        // Each underscore-separated word keeps its first letter and lowercases the rest, so
        // DIAMOND_SWORD becomes "Diamond Sword".
        for (String word : materialName.split("_")) {
            if (displayName.length() > 0) displayName.append(" ");
            displayName.append(word.charAt(0)).append(word.substring(1).toLowerCase());
        }

        return displayName.toString();
    }

    /**
     * Returns the item's lore joined by newlines, or an empty string.
     */
    public static String getItemLoreString(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) return "";

        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasLore()) {
            List<String> lore = meta.getLore();
            if (lore != null && !lore.isEmpty()) {
                // Lore lines are joined with "\n" and no trailing newline, so two lines "a" and
                // "b" give "a\nb".
                return String.join("\n", lore);
            }
        }
        return "";
    }

    /**
     * Compares two ItemStacks by material, display name, lore and enchantments.
     */
    public static boolean isSimilar(ItemStack item1, ItemStack item2) {
        // Two nulls count as similar; exactly one null does not.
        if (item1 == null && item2 == null) return true;
        if (item1 == null || item2 == null) return false;

        // Compare materials
        if (item1.getType() != item2.getType()) return false;

        // Compare metadata
        ItemMeta meta1 = item1.getItemMeta();
        ItemMeta meta2 = item2.getItemMeta();

        // Two items without meta count as similar after only their materials are compared.
        if (meta1 == null && meta2 == null) return true;
        if (meta1 == null || meta2 == null) return false;

        // Compare display names
        if (!Objects.equals(meta1.getDisplayName(), meta2.getDisplayName())) return false;

        // Compare lore
        if (!Objects.equals(meta1.getLore(), meta2.getLore())) return false;

        // Compare enchantments
        if (!Objects.equals(meta1.getEnchants(), meta2.getEnchants())) return false;

        // Other meta, such as custom model data, flags or book contents, is not compared, so items
        // that differ only there count as similar.
        return true;
    }

    /**
     * Gets the serialized size in bytes.
     */
    public static int getSerializedSize(ItemStack item) {
        // Measures the Base64 text including its line breaks, not the raw stream bytes; null, air
        // and failed serialization give 0.
        String serialized = serializeItemStack(item);
        return serialized.getBytes().length;
    }

    /**
     * Validates that an ItemStack can be properly serialized and deserialized.
     */
    public static boolean validateSerialization(ItemStack item) {
        try {
            // A null item serializes to "" and comes back as air, so isSimilar sees null against
            // air and this returns false.
            String serialized = serializeItemStack(item);
            ItemStack deserialized = deserializeItemStack(serialized);
            // The round trip is checked only on the fields isSimilar compares.
            return isSimilar(item, deserialized);
        } catch (Exception e) {
            logger.warning("Serialization validation failed: " + e.getMessage());
            return false;
        }
    }
}
