/*
 * Runs the auction house plugin's start-up and shutdown, and gives the rest of the plugin access
 * to its shared managers and its message text. onEnable first copies the default config and
 * language files, then loads the messages of the configured language. It builds the managers that
 * need no economy, then stops and disables the plugin unless Vault supplies an economy. After that
 * it builds the auction, search and GUI managers, registers the listeners and the two commands,
 * and schedules the expiry cleanup. The other classes reach the managers through the getters, and
 * read text through getMessage and getMessageList, which use whatever configuration
 * loadMessagesConfig loaded last. onDisable saves and stops whatever onEnable managed to create.
 */
package org.prideza.AzAuctionHouse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.prideza.AzAuctionHouse.commands.AdminCommand;
import org.prideza.AzAuctionHouse.commands.AuctionCommand;
import org.prideza.AzAuctionHouse.listeners.GUIListener;
import org.prideza.AzAuctionHouse.listeners.PlayerListener;
import org.prideza.AzAuctionHouse.listeners.VaultListener;
import org.prideza.AzAuctionHouse.managers.FileWatchManager;
import org.prideza.AzAuctionHouse.managers.LiveCountdownManager;
import org.prideza.AzAuctionHouse.storage.AutoSaveManager;
import org.prideza.AzAuctionHouse.storage.YamlStorageManager;
import org.prideza.AzAuctionHouse.util.ActionBarManager;
import org.prideza.AzAuctionHouse.util.AuctionManager;
import org.prideza.AzAuctionHouse.util.CustomItemManager;
import org.prideza.AzAuctionHouse.util.DatabaseManager;
import org.prideza.AzAuctionHouse.util.GUIConfigManager;
import org.prideza.AzAuctionHouse.util.ImportExportManager;
import org.prideza.AzAuctionHouse.util.SearchManager;
import org.prideza.AzAuctionHouse.util.SoundManager;
import org.prideza.AzAuctionHouse.util.UpdateChecker;
import org.prideza.AzAuctionHouse.util.WebhookSender;

import net.milkbowl.vault.economy.Economy;

public class Main extends JavaPlugin {

    // The languages that ship a messages_<language>.yml
    private static final String[] LANGUAGES = {"en", "es", "fr", "de", "pt"};

    /**
     * Null until onEnable first calls loadMessagesConfig; replaced on every reload, so getMessage
     * and getMessageList read the most recent load.
     */
    private FileConfiguration messagesConfig;
    /**
     * Set only by setupEconomy; it stays null when no Vault economy is registered.
     */
    private Economy economy;
    private DatabaseManager databaseManager;
    private YamlStorageManager yamlStorageManager;
    private GUIConfigManager guiConfigManager;
    private SoundManager soundManager;
    private WebhookSender webhookSender;
    private ActionBarManager actionBarManager;
    private CustomItemManager customItemManager;
    private AuctionManager auctionManager;
    private SearchManager searchManager;
    private LiveCountdownManager liveCountdownManager;
    private GUIListener guiListener;
    private ImportExportManager importExportManager;
    private UpdateChecker updateChecker;
    private AutoSaveManager autoSaveManager;
    private FileWatchManager fileWatchManager;

    /**
     * The order of steps matters: messages are loaded first, the economy check comes before every
     * manager that needs money, and events, commands and the timer start only once all managers
     * exist.
     */
    @Override
    public void onEnable() {
        // Default files
        saveDefaultConfig();
        // A file is copied only when it is missing, so a server owner's edits survive restarts;
        // checking first also avoids the warning saveResource logs for a file that already exists.
        for (String language : LANGUAGES) {
            if (!new File(getDataFolder(), "messages_" + language + ".yml").exists()) {
                saveResource("messages_" + language + ".yml", false);
            }
        }
        // Called before any manager is built, so getMessage has a configuration from the first
        // moment another object can call it; before this call messagesConfig is null.
        loadMessagesConfig();

        // These seven are created before the economy check, so they exist even when the plugin
        // disables itself below.
        databaseManager = new DatabaseManager(this);
        yamlStorageManager = new YamlStorageManager(this);
        guiConfigManager = new GUIConfigManager(this);
        soundManager = new SoundManager(this);
        webhookSender = new WebhookSender(this);
        actionBarManager = new ActionBarManager(this);
        customItemManager = new CustomItemManager(this);

        // With no economy the method returns here, and every field from auctionManager on stays
        // null; that is why onDisable checks each of those for null.
        if (!setupEconomy()) {
            getLogger().severe("No economy plug-in found through Vault: AzAuctionHouse needs one and disables itself.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        auctionManager = new AuctionManager(this);
        searchManager = new SearchManager(this);
        liveCountdownManager = new LiveCountdownManager(this);
        guiListener = new GUIListener(this);
        importExportManager = new ImportExportManager(this);
        updateChecker = new UpdateChecker(this);
        // The auto-save manager is given the same YamlStorageManager instance that
        // getYamlStorageManager returns.
        autoSaveManager = new AutoSaveManager(this, yamlStorageManager);
        fileWatchManager = new FileWatchManager(this);

        // The guiListener and searchManager fields are registered as they are, so the getters
        // return the same objects that receive events.
        getServer().getPluginManager().registerEvents(guiListener, this);
        getServer().getPluginManager().registerEvents(searchManager, this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new VaultListener(this), this);

        // Both commands must be declared in plugin.yml, otherwise getCommand returns null and this
        // line throws during enable.
        getCommand("ah").setExecutor(new AuctionCommand(this));
        getCommand("ahadmin").setExecutor(new AdminCommand(this));

        // Move listings past their time to the sellers' expired items, every minute
        getServer().getScheduler().runTaskTimer(this, auctionManager::cleanupExpiredAuctions, 20L, 20L * 60);

        getLogger().info("AzAuctionHouse " + getDescription().getVersion() + " enabled");
    }

    /**
     * Each step is guarded because onEnable may have stopped at the economy check and left these
     * fields null. Data is saved first, then the countdowns, the file watcher and the auto-saver
     * are stopped.
     */
    @Override
    public void onDisable() {
        if (auctionManager != null) {
            auctionManager.saveAllData();
        }
        if (liveCountdownManager != null) {
            liveCountdownManager.stopAllCountdowns();
        }
        if (fileWatchManager != null) {
            fileWatchManager.stop();
        }
        if (autoSaveManager != null) {
            autoSaveManager.shutdown();
        }
    }

    /**
     * Returns true only when the services manager has an Economy registration and its provider is
     * not null; only in that case is economy set.
     */
    private boolean setupEconomy() {
        RegisteredServiceProvider<Economy> provider = getServer().getServicesManager().getRegistration(Economy.class);
        if (provider == null) {
            return false;
        }
        economy = provider.getProvider();
        return economy != null;
    }

    /**
     * Load the messages file of the language config.yml names
     */
    public void loadMessagesConfig() {
        // Uses "en" when config.yml has no language key, so language: es reads messages_es.yml.
        String fileName = "messages_" + getConfig().getString("language", "en") + ".yml";
        File file = new File(getDataFolder(), fileName);
        // A language outside LANGUAGES is copied from the jar only if the jar contains that file.
        if (!file.exists() && getResource(fileName) != null) {
            saveResource(fileName, false);
        }
        // If the file still does not exist, an empty configuration is used, so every getMessage
        // returns its default and getMessageList returns an empty list.
        messagesConfig = file.exists() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();
    }

    /**
     * config.yml is reloaded before the messages because loadMessagesConfig reads the language
     * from it; the GUI, webhook and sound settings are reloaded after that.
     */
    public void reloadAllConfigs() {
        reloadConfig();
        loadMessagesConfig();
        guiConfigManager.reloadAllGUIConfigs();
        webhookSender.reloadConfig();
        soundManager.reloadSounds();
    }

    /**
     * The default is used when the path is absent; a null default comes back as "" through
     * translateColorCodes.
     */
    public String getMessage(String path, String defaultMessage) {
        return translateColorCodes(messagesConfig.getString(path, defaultMessage));
    }

    /**
     * Each line is colour-translated; a missing path gives an empty list.
     */
    public List<String> getMessageList(String path) {
        List<String> lines = new ArrayList<>();
        for (String line : messagesConfig.getStringList(path)) {
            lines.add(translateColorCodes(line));
        }
        return lines;
    }

    /**
     * Null becomes "". Otherwise '&' codes become Minecraft colour codes, so "&aSold" turns into
     * green "Sold".
     */
    public String translateColorCodes(String text) {
        return text == null ? "" : ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * Gives exactly the same result as translateColorCodes.
     */
    public String translateColorCodesForChat(String text) {
        return translateColorCodes(text);
    }

    public Economy getEconomy() {
        return economy;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public YamlStorageManager getYamlStorageManager() {
        return yamlStorageManager;
    }

    public GUIConfigManager getGUIConfigManager() {
        return guiConfigManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public WebhookSender getWebhookSender() {
        return webhookSender;
    }

    public ActionBarManager getActionBarManager() {
        return actionBarManager;
    }

    public CustomItemManager getCustomItemManager() {
        return customItemManager;
    }

    /**
     * This getter and the ones below it return null if onEnable stopped at the economy check.
     */
    public AuctionManager getAuctionManager() {
        return auctionManager;
    }

    public SearchManager getSearchManager() {
        return searchManager;
    }

    public LiveCountdownManager getLiveCountdownManager() {
        return liveCountdownManager;
    }

    public GUIListener getGUIListener() {
        return guiListener;
    }

    public ImportExportManager getImportExportManager() {
        return importExportManager;
    }

    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }
}
