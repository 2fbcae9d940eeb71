/*
 * Loads one YAML file per screen from gui/<name>.yml under the plug-in's data folder and caches
 * each one in guiConfigs by screen name. If a file is missing, the copy bundled in the jar is
 * written out first; with neither, an empty configuration is cached, so every getter returns its
 * default. The getters fetch the screen's config, loading it on first use when it is not cached,
 * read the path with the given default, and pass text through plugin.translateColorCodes.
 */
package org.prideza.AzAuctionHouse.util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.prideza.AzAuctionHouse.Main;

/**
 * Reads the settings of each screen from gui/<GUIName>.yml in the data folder
 */
public class GUIConfigManager {

    /**
     * These screens are loaded by the constructor and by reloadAllGUIConfigs; any other name still
     * works, because getGUIConfig loads it on first use.
     */
    private static final String[] GUI_NAMES = {
        "AuctionGUI", "SellConfirmGUI", "BuyConfirmGUI", "MyListingsGUI",
        "CancelConfirmGUI", "ShulkerPreviewGUI", "ExpiredItemsGUI"
    };

    private final Main plugin;
    private final Map<String, FileConfiguration> guiConfigs = new HashMap<>();

    public GUIConfigManager(Main plugin) {
        this.plugin = plugin;
        reloadAllGUIConfigs();
    }

    public void reloadAllGUIConfigs() {
        guiConfigs.clear();
        for (String guiName : GUI_NAMES) {
            reloadGUIConfig(guiName);
        }
    }

    public void reloadGUIConfig(String guiName) {
        String path = "gui/" + guiName + ".yml";
        File file = new File(plugin.getDataFolder(), path);
        // saveResource with false does not overwrite, and it runs only when the file is absent and
        // the jar holds that path, so files that server owners edited are kept.
        if (!file.exists() && plugin.getResource(path) != null) {
            plugin.saveResource(path, false);
        }
        guiConfigs.put(guiName, file.exists() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration());
    }

    private FileConfiguration getGUIConfig(String guiName) {
        if (!guiConfigs.containsKey(guiName)) {
            reloadGUIConfig(guiName);
        }
        return guiConfigs.get(guiName);
    }

    public String getMessage(String guiName, String path, String defaultValue) {
        return plugin.translateColorCodes(getGUIConfig(guiName).getString(path, defaultValue));
    }

    public List<String> getMessageList(String guiName, String path, List<String> defaultValue) {
        FileConfiguration config = getGUIConfig(guiName);
        List<String> lines = new ArrayList<>();
        // contains decides, not whether the list is empty, so a list that exists but is empty in
        // the file gives no lines rather than the default lines.
        for (String line : config.contains(path) ? config.getStringList(path) : defaultValue) {
            lines.add(plugin.translateColorCodes(line));
        }
        return lines;
    }

    public Material getMaterial(String guiName, String path, Material defaultValue) {
        // matchMaterial returns null for a name it doesn't know, which falls back to defaultValue;
        // for example "diamond" matches DIAMOND, while a misspelt name gives the default.
        Material material = Material.matchMaterial(getGUIConfig(guiName).getString(path, defaultValue.name()));
        return material != null ? material : defaultValue;
    }

    public int getInt(String guiName, String path, int defaultValue) {
        return getGUIConfig(guiName).getInt(path, defaultValue);
    }

    public String getMessageWithReplacements(String guiName, String path, String defaultValue, String[] replacements) {
        String message = getMessage(guiName, path, defaultValue);
        // replacements holds placeholder and value pairs, for example {"{price}", "5", "{seller}",
        // "p1"} gives two replace calls; a trailing unpaired entry is ignored because the loop
        // needs i + 1 in range.
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            message = message.replace(replacements[i], replacements[i + 1]);
        }
        return message;
    }

    /**
     * These defaults apply only when AuctionGUI.yml has no lore.auction-item entry; the {price},
     * {seller} and {time} tokens are returned unfilled.
     */
    public List<String> getAuctionItemLore() {
        return getMessageList("AuctionGUI", "lore.auction-item",
            List.of("§7ᴘʀɪᴄᴇ: §e{price}", "§7sᴇʟʟᴇʀ: §e{seller}", "§7ᴛɪᴍᴇ ʟᴇғᴛ: §e{time}"));
    }
}
