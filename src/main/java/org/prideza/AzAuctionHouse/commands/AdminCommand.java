package org.prideza.AzAuctionHouse.commands;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.prideza.AzAuctionHouse.Main;
import org.prideza.AzAuctionHouse.util.ImportExportManager;
import org.prideza.AzAuctionHouse.util.SoundManager;

public class AdminCommand implements CommandExecutor {

    private final Main plugin;
    private final SoundManager soundManager;

    public AdminCommand(Main plugin) {
        this.plugin = plugin;
        this.soundManager = plugin.getSoundManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getMessage("", ""));
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("")) {
            player.sendMessage(plugin.getMessage("", ""));
            soundManager.playErrorSound(player);
            return true;
        }

        if (args.length == 0) {
            showAdminHelp(player);
            return true;
        }

        String subCommand = args[0].toLowerCase();
        switch (subCommand) {
            case "import":
                return handleImportCommand(player, args);
            case "reload":
                return handleReloadCommand(player, args);
            case "clear":
                return handleClearCommand(player);
            case "setlang":
                return handleSetLangCommand(player, args);
            case "webhook":
                return handleWebhookCommand(player, args);
            case "update":
                return handleUpdateCommand(player, args);
            default:
                showAdminHelp(player);
                return true;
        }
    }

    private boolean handleImportCommand(Player player, String[] args) {
        if (!player.hasPermission("")) {
            player.sendMessage(plugin.getMessage("", ""));
            soundManager.playErrorSound(player);
            return true;
        }

        if (args.length < 2) {
            player.sendMessage("");
            player.sendMessage("");
            soundManager.playErrorSound(player);
            return true;
        }

        String pluginName = args[1];

        ImportExportManager importExportManager = plugin.getImportExportManager();
        if (importExportManager == null) {
            player.sendMessage("");
            soundManager.playErrorSound(player);
            return true;
        }

        if (!isPluginJarPresent(pluginName)) {
            File pluginFolder = detectPluginDataFolder(pluginName);
            if (pluginFolder == null || !pluginFolder.exists()) {
                player.sendMessage("" + pluginName + "");
                soundManager.playErrorSound(player);
                return true;
            } else {
                player.sendMessage("" + pluginFolder.getName());
            }
        }

        player.sendMessage("" + pluginName + "");
        soundManager.playConfirmSound(player);

        importExportManager.importFromPlugin(pluginName, player).thenAccept(result -> {
            if (result.isSuccess()) {
                player.sendMessage("" + result.getMessage());
                soundManager.playSuccessSound(player);
            } else {
                String message = result.getMessage();
                if (message.toLowerCase().contains("")) {
                    message = "" + pluginName + "";
                }
                player.sendMessage("" + message);
                soundManager.playErrorSound(player);
            }
        }).exceptionally(throwable -> {
            player.sendMessage("");
            soundManager.playErrorSound(player);
            plugin.getLogger().severe("" + throwable.getMessage());
            return null;
        });

        return true;
    }

    private boolean handleReloadCommand(Player player, String[] args) {
        if (!player.hasPermission("")) {
            player.sendMessage(plugin.getMessage("", ""));
            soundManager.playErrorSound(player);
            return true;
        }

        String reloadType = "all";
        if (args.length >= 2) {
            reloadType = args[1].toLowerCase();
        }

        List<String> validTypes = Arrays.asList("", "", "", "", "", "", "");
        if (!validTypes.contains(reloadType)) {
            player.sendMessage("");
            player.sendMessage("" + String.join("", validTypes));
            soundManager.playErrorSound(player);
            return true;
        }

        try {
            switch (reloadType) {
                case "config":
                    plugin.reloadConfig();
                    player.sendMessage("");
                    break;
                case "messages":
                    plugin.loadMessagesConfig();
                    player.sendMessage("");
                    break;
                case "gui":
                    plugin.getGUIConfigManager().reloadAllGUIConfigs();
                    player.sendMessage("");
                    break;
                case "webhook":
                    plugin.getWebhookSender().reloadConfig();
                    player.sendMessage("");
                    break;
                case "sounds":
                    plugin.getSoundManager().reloadSounds();
                    player.sendMessage("");
                    break;
                case "data":
                    plugin.getAuctionManager().reloadAuctions();
                    player.sendMessage("");
                    break;
                case "all":
                    plugin.reloadConfig();
                    plugin.loadMessagesConfig();
                    plugin.getGUIConfigManager().reloadAllGUIConfigs();
                    plugin.getWebhookSender().reloadConfig();
                    plugin.getSoundManager().reloadSounds();
                    plugin.getAuctionManager().reloadAuctions();
                    player.sendMessage("");
                    break;
            }

            soundManager.playSuccessSound(player);

        } catch (Exception e) {
            player.sendMessage("" + e.getMessage());
            soundManager.playErrorSound(player);
            plugin.getLogger().severe("" + e.getMessage());
        }

        return true;
    }

    private boolean handleClearCommand(Player player) {
        if (!player.hasPermission("")) {
            player.sendMessage(plugin.getMessage("", ""));
            soundManager.playErrorSound(player);
            return true;
        }

        int clearedCount = plugin.getAuctionManager().clearAllListings();

        player.sendMessage("" + clearedCount + "");
        soundManager.playSuccessSound(player);

        return true;
    }

    private boolean handleSetLangCommand(Player player, String[] args) {
        if (!player.hasPermission("")) {
            player.sendMessage(plugin.getMessage("", ""));
            soundManager.playErrorSound(player);
            return true;
        }

        if (args.length < 2) {
            player.sendMessage("");
            player.sendMessage("");
            soundManager.playErrorSound(player);
            return true;
        }

        String language = args[1];
        List<String> availableLanguages = Arrays.asList("", "", "", "", "");

        if (!availableLanguages.contains(language)) {
            player.sendMessage("" + String.join("", availableLanguages));
            soundManager.playErrorSound(player);
            return true;
        }

        try {
            plugin.getConfig().set("", language);
            plugin.saveConfig();

            plugin.reloadAllConfigs();

            player.sendMessage("" + language + "");
            soundManager.playSuccessSound(player);

        } catch (Exception e) {
            player.sendMessage("" + e.getMessage());
            soundManager.playErrorSound(player);
            plugin.getLogger().severe("" + e.getMessage());
        }

        return true;
    }
    private boolean handleWebhookCommand(Player player, String[] args) {
        if (!player.hasPermission("")) {
            player.sendMessage(plugin.getMessage("", ""));
            soundManager.playErrorSound(player);
            return true;
        }

        if (args.length < 2) {
            player.sendMessage("");
            soundManager.playErrorSound(player);
            return true;
        }

        String subCommand = args[1].toLowerCase();

        switch (subCommand) {
            case "reload":
                try {
                    plugin.getWebhookSender().reloadConfig();
                    player.sendMessage("");
                    soundManager.playSuccessSound(player);
                } catch (Exception e) {
                    player.sendMessage("" + e.getMessage());
                    soundManager.playErrorSound(player);
                    plugin.getLogger().severe("" + e.getMessage());
                }
                break;

            case "test":
                try {
                    plugin.getWebhookSender().sendWebhook(
                            "",
                            player.getName(),
                            "",
                            "", 1,
                            "",
                            "",
                            ""
                    );
                    player.sendMessage("");
                    soundManager.playSuccessSound(player);
                } catch (Exception e) {
                    player.sendMessage("" + e.getMessage());
                    soundManager.playErrorSound(player);
                    plugin.getLogger().severe("" + e.getMessage());
                }
                break;

            default:
                player.sendMessage("");
                soundManager.playErrorSound(player);
        }

        return true;
    }

    private boolean handleUpdateCommand(Player player, String[] args) {
        if (!player.hasPermission("")) {
            player.sendMessage(plugin.getMessage("", ""));
            soundManager.playErrorSound(player);
            return true;
        }

        if (args.length < 2) {
            player.sendMessage("");
            player.sendMessage("");
            player.sendMessage("");
            soundManager.playErrorSound(player);
            return true;
        }

        String subCommand = args[1].toLowerCase();

        switch (subCommand) {
            case "check":
                player.sendMessage("");
                plugin.getUpdateChecker().forceCheck(player);
                soundManager.playSuccessSound(player);
                break;

            case "info":
                String currentVersion = plugin.getDescription().getVersion();
                String latestVersion = plugin.getUpdateChecker().getLatestVersion();
                boolean updateAvailable = plugin.getUpdateChecker().isUpdateAvailable();
                boolean enabled = plugin.getUpdateChecker().isEnabled();

                player.sendMessage("");
                player.sendMessage("");
                player.sendMessage("");
                player.sendMessage("" + currentVersion);

                if (latestVersion != null) {
                    player.sendMessage("" + latestVersion);
                    if (updateAvailable) {
                        player.sendMessage("");
                    } else {
                        player.sendMessage("");
                    }
                } else {
                    player.sendMessage("");
                }

                player.sendMessage("" + (enabled ? "" : ""));
                player.sendMessage("");
                player.sendMessage("");

                soundManager.playSuccessSound(player);
                break;

            default:
                player.sendMessage("");
                soundManager.playErrorSound(player);
        }

        return true;
    }

    private void showAdminHelp(Player player) {
        player.sendMessage("");
        player.sendMessage("");
        player.sendMessage("");
        player.sendMessage("");
        player.sendMessage("");
        player.sendMessage("");
        player.sendMessage("");
        player.sendMessage("");
        player.sendMessage("");
        player.sendMessage("");
    }

    private boolean isPluginJarPresent(String pluginName) {
        File pluginsFolder = new File("");
        if (!pluginsFolder.exists()) {
            return false;
        }

        File[] files = pluginsFolder.listFiles((dir, name) ->
                name.toLowerCase().contains(pluginName.toLowerCase()) && name.endsWith(""));

        return files != null && files.length > 0;
    }

    private File detectPluginDataFolder(String pluginName) {
        File pluginsFolder = new File("");
        if (!pluginsFolder.exists()) {
            return null;
        }

        File exactMatch = new File(pluginsFolder, pluginName);
        if (exactMatch.exists() && exactMatch.isDirectory()) {
            return exactMatch;
        }
        File[] directories = pluginsFolder.listFiles(File::isDirectory);
        if (directories != null) {
            for (File dir : directories) {
                if (dir.getName().equalsIgnoreCase(pluginName)) {
                    return dir;
                }
            }
        }

        return null;
    }
}
