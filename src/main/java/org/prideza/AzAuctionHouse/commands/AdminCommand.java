/*
 * Handles the admin command for the auction plugin. onCommand accepts only players holding
 * azah.admin, then sends the first argument to one handler per subcommand: import, reload, clear,
 * setlang, webhook and update. Each handler checks its own arguments, calls a manager obtained
 * from Main, and replies with a chat line plus a sound from the shared SoundManager. Import runs
 * through a future and reports when that future completes, after onCommand has returned. Every
 * path returns true, so Bukkit never prints the usage line registered for the command.
 */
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
    /**
     * Fetched once in the constructor and used for every feedback sound. The "sounds" reload calls
     * plugin.getSoundManager() again rather than going through this field.
     */
    private final SoundManager soundManager;

    public AdminCommand(Main plugin) {
        this.plugin = plugin;
        this.soundManager = plugin.getSoundManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command-block senders stop here, because every handler below needs a Player
        // for messages and sounds.
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getMessage("general.player-only", "§eᴛʜɪs ᴄᴏᴍᴍᴀɴᴅ ᴄᴀɴ ᴏɴʟʏ ʙᴇ ᴇxᴇᴄᴜᴛᴇᴅ ʙʏ ᴘʟᴀʏᴇʀs."));
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("azah.admin")) {
            player.sendMessage(plugin.getMessage("general.no-permission", "§eʏᴏᴜ ᴅᴏ ɴᴏᴛ ʜᴀᴠᴇ ᴘᴇʀᴍɪssɪᴏɴ ᴛᴏ ᴜsᴇ ᴛʜɪs ᴄᴏᴍᴍᴀɴᴅ."));
            soundManager.playErrorSound(player);
            return true;
        }

        // A bare command shows the help list, and so does any unknown subcommand through the
        // switch's default branch.
        if (args.length == 0) {
            showAdminHelp(player);
            return true;
        }

        // Lowercasing makes the subcommand match in any case, so "Reload" and "RELOAD" both reach
        // handleReloadCommand. The arguments after it keep their case.
        String subCommand = args[0].toLowerCase();
        switch (subCommand) {
            case "import":
                return handleImportCommand(player, args);
            case "reload":
                return handleReloadCommand(player, args);
            case "clear":
                // Clear takes no further arguments, and any that are given are ignored.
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

    /**
     * Needs args[1] as the source plugin's name. It checks that the source can be found on disk,
     * then starts the import and returns at once; the result arrives later through the future's
     * callbacks.
     */
    private boolean handleImportCommand(Player player, String[] args) {
        // Repeats the azah.admin check made in onCommand, so this handler also refuses a non-admin
        // on its own.
        if (!player.hasPermission("azah.admin")) {
            player.sendMessage(plugin.getMessage("general.no-permission", "§eʏᴏᴜ ᴅᴏ ɴᴏᴛ ʜᴀᴠᴇ ᴘᴇʀᴍɪssɪᴏɴ ᴛᴏ ᴜsᴇ ᴛʜɪs ᴄᴏᴍᴍᴀɴᴅ."));
            soundManager.playErrorSound(player);
            return true;
        }

        if (args.length < 2) {
            player.sendMessage("§eᴜsᴀɢᴇ: /ahadmin import <plugin>");
            player.sendMessage("§7sᴜᴘᴘᴏʀᴛᴇᴅ: zAuctionHouse, AxAuctionHouse, AuctionHouse, CrazyAuctions");
            soundManager.playErrorSound(player);
            return true;
        }

        // Kept exactly as typed, with case preserved, and passed unchanged to both the file
        // lookups and importFromPlugin.
        String pluginName = args[1];

        ImportExportManager importExportManager = plugin.getImportExportManager();
        // A null manager means there is nothing to run the import, so the command stops before
        // touching the file system.
        if (importExportManager == null) {
            player.sendMessage("§cᴛʜᴇ ɪᴍᴘᴏʀᴛ sʏsᴛᴇᴍ ɪs ɴᴏᴛ ᴀᴠᴀɪʟᴀʙʟᴇ.");
            soundManager.playErrorSound(player);
            return true;
        }

        // The source counts as present if a jar in plugins starts with the name, ignoring case.
        // For example "zAuctionHouse" matches "zauctionhouse-3.0.jar". With no jar, the import
        // still goes ahead when a data folder of that name exists, and fails only when both are
        // missing.
        if (!isPluginJarPresent(pluginName)) {
            File pluginFolder = detectPluginDataFolder(pluginName);
            if (pluginFolder == null || !pluginFolder.exists()) {
                player.sendMessage("§c" + pluginName + " ᴡᴀs ɴᴏᴛ ғᴏᴜɴᴅ ɪɴ ᴛʜᴇ plugins ғᴏʟᴅᴇʀ.");
                soundManager.playErrorSound(player);
                return true;
            } else {
                // This is informational only; control falls through to start the import from the
                // data folder.
                player.sendMessage("§7ɴᴏ ᴊᴀʀ ғᴏᴜɴᴅ; ʀᴇᴀᴅɪɴɢ ᴛʜᴇ ᴅᴀᴛᴀ ғᴏʟᴅᴇʀ plugins/" + pluginFolder.getName());
            }
        }

        player.sendMessage("§esᴛᴀʀᴛɪɴɢ ᴛʜᴇ ɪᴍᴘᴏʀᴛ ғʀᴏᴍ " + pluginName + "...");
        // The confirm sound marks the start. The success or error sound comes later, once the
        // future completes.
        soundManager.playConfirmSound(player);

        // The callback runs when the import future completes, on whichever thread completes it, or
        // at once if the future has already finished. handleImportCommand has already returned
        // true by then.
        importExportManager.importFromPlugin(pluginName, player).thenAccept(result -> {
            if (result.isSuccess()) {
                player.sendMessage("§a" + result.getMessage());
                soundManager.playSuccessSound(player);
            } else {
                String message = result.getMessage();
                // Any failure message containing "unsupported", in any case, is replaced by one
                // naming the four supported plugins. Every other failure message is shown as the
                // manager returned it.
                if (message.toLowerCase().contains("unsupported")) {
                    message = "§c" + pluginName + " ɪs ɴᴏᴛ sᴜᴘᴘᴏʀᴛᴇᴅ (zAuctionHouse, AxAuctionHouse, AuctionHouse, CrazyAuctions).";
                }
                player.sendMessage("§c" + message);
                soundManager.playErrorSound(player);
            }
        }).exceptionally(throwable -> {
            // This handler is chained after thenAccept, so it runs both when the import future
            // fails and when the callback above throws. Returning null finishes the chain
            // normally. Only the throwable's message is logged, without a stack trace.
            player.sendMessage("§cᴛʜᴇ ɪᴍᴘᴏʀᴛ ғᴀɪʟᴇᴅ; sᴇᴇ ᴛʜᴇ ᴄᴏɴsᴏʟᴇ.");
            soundManager.playErrorSound(player);
            plugin.getLogger().severe("Import failed: " + throwable.getMessage());
            return null;
        });

        return true;
    }

    private boolean handleReloadCommand(Player player, String[] args) {
        if (!player.hasPermission("azah.admin")) {
            player.sendMessage(plugin.getMessage("general.no-permission", "§eʏᴏᴜ ᴅᴏ ɴᴏᴛ ʜᴀᴠᴇ ᴘᴇʀᴍɪssɪᴏɴ ᴛᴏ ᴜsᴇ ᴛʜɪs ᴄᴏᴍᴍᴀɴᴅ."));
            soundManager.playErrorSound(player);
            return true;
        }

        // With no second argument the reload covers everything; for example "/ahadmin reload"
        // behaves like "/ahadmin reload all".
        String reloadType = "all";
        if (args.length >= 2) {
            reloadType = args[1].toLowerCase();
        }

        // Checked before the switch, so the switch needs no default branch. The same list, in this
        // order, is printed back when the type is unknown.
        List<String> validTypes = Arrays.asList("config", "messages", "gui", "webhook", "sounds", "data", "all");
        if (!validTypes.contains(reloadType)) {
            player.sendMessage("§cᴜɴᴋɴᴏᴡɴ ʀᴇʟᴏᴀᴅ ᴛʏᴘᴇ.");
            player.sendMessage("§eᴠᴀʟɪᴅ ᴛʏᴘᴇs: " + String.join(", ", validTypes));
            soundManager.playErrorSound(player);
            return true;
        }

        // Any exception ends the reload at the step that threw. Steps already done stay applied,
        // and the player gets the error message and sound instead of the success sound.
        try {
            switch (reloadType) {
                case "config":
                    plugin.reloadConfig();
                    player.sendMessage("§aᴄᴏɴғɪɢ ʀᴇʟᴏᴀᴅᴇᴅ!");
                    break;
                case "messages":
                    plugin.loadMessagesConfig();
                    player.sendMessage("§aᴍᴇssᴀɢᴇs ʀᴇʟᴏᴀᴅᴇᴅ!");
                    break;
                case "gui":
                    plugin.getGUIConfigManager().reloadAllGUIConfigs();
                    player.sendMessage("§aɢᴜɪ ᴄᴏɴғɪɢs ʀᴇʟᴏᴀᴅᴇᴅ!");
                    break;
                case "webhook":
                    plugin.getWebhookSender().reloadConfig();
                    player.sendMessage("§aᴡᴇʙʜᴏᴏᴋ ᴄᴏɴғɪɢ ʀᴇʟᴏᴀᴅᴇᴅ!");
                    break;
                case "sounds":
                    plugin.getSoundManager().reloadSounds();
                    player.sendMessage("§asᴏᴜɴᴅs ʀᴇʟᴏᴀᴅᴇᴅ!");
                    break;
                case "data":
                    plugin.getAuctionManager().reloadAuctions();
                    player.sendMessage("§aᴀᴜᴄᴛɪᴏɴ ᴅᴀᴛᴀ ʀᴇʟᴏᴀᴅᴇᴅ!");
                    break;
                // Runs config, messages, GUI, webhook, sounds and auction data in that order. If
                // the GUI reload throws, the webhook, sounds and auction data are not reloaded.
                case "all":
                    plugin.reloadConfig();
                    plugin.loadMessagesConfig();
                    plugin.getGUIConfigManager().reloadAllGUIConfigs();
                    plugin.getWebhookSender().reloadConfig();
                    plugin.getSoundManager().reloadSounds();
                    plugin.getAuctionManager().reloadAuctions();
                    player.sendMessage("§aᴀʟʟ ᴄᴏɴғɪɢs ᴀɴᴅ ᴅᴀᴛᴀ ʀᴇʟᴏᴀᴅᴇᴅ!");
                    break;
            }

            // Reached only when the selected reload steps all finish without throwing.
            soundManager.playSuccessSound(player);

        } catch (Exception e) {
            player.sendMessage("§cʀᴇʟᴏᴀᴅ ғᴀɪʟᴇᴅ: " + e.getMessage());
            soundManager.playErrorSound(player);
            plugin.getLogger().severe("Reload failed: " + e.getMessage());
        }

        return true;
    }

    private boolean handleClearCommand(Player player) {
        if (!player.hasPermission("azah.admin")) {
            player.sendMessage(plugin.getMessage("general.no-permission", "§eʏᴏᴜ ᴅᴏ ɴᴏᴛ ʜᴀᴠᴇ ᴘᴇʀᴍɪssɪᴏɴ ᴛᴏ ᴜsᴇ ᴛʜɪs ᴄᴏᴍᴍᴀɴᴅ."));
            soundManager.playErrorSound(player);
            return true;
        }

        // Runs as soon as the command is typed, with no confirmation step. The count shown is
        // whatever clearAllListings returns.
        int clearedCount = plugin.getAuctionManager().clearAllListings();

        player.sendMessage("§aᴄʟᴇᴀʀᴇᴅ " + clearedCount + " ʟɪsᴛɪɴɢs ᴀɴᴅ ᴀʟʟ ᴇxᴘɪʀᴇᴅ ɪᴛᴇᴍs.");
        soundManager.playSuccessSound(player);

        return true;
    }

    /**
     * Writes the chosen language to config.yml and reloads every config so the change takes effect
     * at once.
     */
    private boolean handleSetLangCommand(Player player, String[] args) {
        if (!player.hasPermission("azah.admin")) {
            player.sendMessage(plugin.getMessage("general.no-permission", "§eʏᴏᴜ ᴅᴏ ɴᴏᴛ ʜᴀᴠᴇ ᴘᴇʀᴍɪssɪᴏɴ ᴛᴏ ᴜsᴇ ᴛʜɪs ᴄᴏᴍᴍᴀɴᴅ."));
            soundManager.playErrorSound(player);
            return true;
        }

        if (args.length < 2) {
            player.sendMessage("§eᴜsᴀɢᴇ: /ahadmin setlang <en|es|fr|de|pt>");
            player.sendMessage("§7sᴡɪᴛᴄʜᴇs ᴛʜᴇ ᴍᴇssᴀɢᴇs ᴛᴏ ᴏɴᴇ ᴏғ ᴛʜᴇ sʜɪᴘᴘᴇᴅ ʟᴀɴɢᴜᴀɢᴇs.");
            soundManager.playErrorSound(player);
            return true;
        }

        String language = args[1];
        List<String> availableLanguages = Arrays.asList("en", "es", "fr", "de", "pt");

        // Unlike the other subcommands, the code is not lowercased, so it must match exactly; "EN"
        // is rejected while "en" is accepted.
        if (!availableLanguages.contains(language)) {
            player.sendMessage("§cᴜɴᴋɴᴏᴡɴ ʟᴀɴɢᴜᴀɢᴇ. ᴀᴠᴀɪʟᴀʙʟᴇ: " + String.join(", ", availableLanguages));
            soundManager.playErrorSound(player);
            return true;
        }

        try {
            // Set in memory first, then written to disk, so the choice survives a restart. If
            // saving throws, the in-memory value is already changed but reloadAllConfigs is
            // skipped.
            plugin.getConfig().set("language", language);
            plugin.saveConfig();

            plugin.reloadAllConfigs();

            player.sendMessage("§aʟᴀɴɢᴜᴀɢᴇ sᴇᴛ ᴛᴏ " + language + "!");
            soundManager.playSuccessSound(player);

        } catch (Exception e) {
            player.sendMessage("§cᴄᴏᴜʟᴅ ɴᴏᴛ sᴇᴛ ᴛʜᴇ ʟᴀɴɢᴜᴀɢᴇ: " + e.getMessage());
            soundManager.playErrorSound(player);
            plugin.getLogger().severe("Could not set the language: " + e.getMessage());
        }

        return true;
    }
    /**
     * "reload" does the same webhook reload as "/ahadmin reload webhook"; "test" sends one sample
     * event. Any other option gets the usage line.
     */
    private boolean handleWebhookCommand(Player player, String[] args) {
        if (!player.hasPermission("azah.admin")) {
            player.sendMessage(plugin.getMessage("general.no-permission", "§eʏᴏᴜ ᴅᴏ ɴᴏᴛ ʜᴀᴠᴇ ᴘᴇʀᴍɪssɪᴏɴ ᴛᴏ ᴜsᴇ ᴛʜɪs ᴄᴏᴍᴍᴀɴᴅ."));
            soundManager.playErrorSound(player);
            return true;
        }

        if (args.length < 2) {
            player.sendMessage("§eᴜsᴀɢᴇ: /ahadmin webhook <reload|test>");
            soundManager.playErrorSound(player);
            return true;
        }

        String subCommand = args[1].toLowerCase();

        switch (subCommand) {
            case "reload":
                try {
                    plugin.getWebhookSender().reloadConfig();
                    player.sendMessage("§aᴡᴇʙʜᴏᴏᴋ ᴄᴏɴғɪɢ ʀᴇʟᴏᴀᴅᴇᴅ!");
                    soundManager.playSuccessSound(player);
                } catch (Exception e) {
                    player.sendMessage("§cᴡᴇʙʜᴏᴏᴋ ʀᴇʟᴏᴀᴅ ғᴀɪʟᴇᴅ: " + e.getMessage());
                    soundManager.playErrorSound(player);
                    plugin.getLogger().severe("Webhook reload failed: " + e.getMessage());
                }
                break;

            case "test":
                try {
                    // A fixed sample event that uses the running player's name. The success
                    // message only means sendWebhook did not throw; whether anything is posted
                    // depends on the settings in webhook.yml.
                    plugin.getWebhookSender().sendWebhook(
                            "test",
                            player.getName(),
                            "DIAMOND",
                            "Diamond", 1,
                            "100",
                            "1h",
                            ""
                    );
                    player.sendMessage("§aᴛᴇsᴛ ᴇᴠᴇɴᴛ sᴇɴᴛ ᴛᴏ ᴛʜᴇ ᴡᴇʙʜᴏᴏᴋ (ɪғ ᴇɴᴀʙʟᴇᴅ ɪɴ webhook.yml).");
                    soundManager.playSuccessSound(player);
                } catch (Exception e) {
                    player.sendMessage("§cᴡᴇʙʜᴏᴏᴋ ᴛᴇsᴛ ғᴀɪʟᴇᴅ: " + e.getMessage());
                    soundManager.playErrorSound(player);
                    plugin.getLogger().severe("Webhook test failed: " + e.getMessage());
                }
                break;

            default:
                player.sendMessage("§cᴜɴᴋɴᴏᴡɴ ᴏᴘᴛɪᴏɴ. ᴜsᴀɢᴇ: /ahadmin webhook <reload|test>");
                soundManager.playErrorSound(player);
        }

        return true;
    }

    /**
     * "check" asks the update checker to check now, and "info" prints what the checker already
     * knows without starting a new check.
     */
    private boolean handleUpdateCommand(Player player, String[] args) {
        if (!player.hasPermission("azah.admin")) {
            player.sendMessage(plugin.getMessage("general.no-permission", "§eʏᴏᴜ ᴅᴏ ɴᴏᴛ ʜᴀᴠᴇ ᴘᴇʀᴍɪssɪᴏɴ ᴛᴏ ᴜsᴇ ᴛʜɪs ᴄᴏᴍᴍᴀɴᴅ."));
            soundManager.playErrorSound(player);
            return true;
        }

        if (args.length < 2) {
            player.sendMessage("§eᴜsᴀɢᴇ: /ahadmin update <check|info>");
            player.sendMessage("§e/ahadmin update check §7- ᴄʜᴇᴄᴋ ғᴏʀ ᴀ ɴᴇᴡ ᴠᴇʀsɪᴏɴ ɴᴏᴡ");
            player.sendMessage("§e/ahadmin update info §7- sʜᴏᴡ ᴛʜᴇ ᴄᴜʀʀᴇɴᴛ ᴀɴᴅ ʟᴀᴛᴇsᴛ ᴠᴇʀsɪᴏɴ");
            soundManager.playErrorSound(player);
            return true;
        }

        String subCommand = args[1].toLowerCase();

        switch (subCommand) {
            case "check":
                player.sendMessage("§eᴄʜᴇᴄᴋɪɴɢ ғᴏʀ ᴜᴘᴅᴀᴛᴇs...");
                // The success sound follows the forceCheck call directly, so it does not reflect
                // any check result this method sees.
                plugin.getUpdateChecker().forceCheck(player);
                soundManager.playSuccessSound(player);
                break;

            case "info":
                // Comes from the plugin's description, which is the version in plugin.yml.
                String currentVersion = plugin.getDescription().getVersion();
                String latestVersion = plugin.getUpdateChecker().getLatestVersion();
                boolean updateAvailable = plugin.getUpdateChecker().isUpdateAvailable();
                boolean enabled = plugin.getUpdateChecker().isEnabled();

                player.sendMessage("§e================================");
                player.sendMessage("§eAzAuctionHouse ᴜᴘᴅᴀᴛᴇ ɪɴғᴏ");
                player.sendMessage("§7ᴠᴇʀsɪᴏɴs ᴀʀᴇ ʀᴇᴀᴅ ғʀᴏᴍ update-checker.url ɪɴ config.yml");
                player.sendMessage("§eᴄᴜʀʀᴇɴᴛ ᴠᴇʀsɪᴏɴ: §6" + currentVersion);

                // A null latest version is shown as not checked yet; updateAvailable is only
                // consulted once a latest version is known.
                if (latestVersion != null) {
                    player.sendMessage("§eʟᴀᴛᴇsᴛ ᴠᴇʀsɪᴏɴ: §6" + latestVersion);
                    if (updateAvailable) {
                        player.sendMessage("§eᴀ ɴᴇᴡ ᴠᴇʀsɪᴏɴ ɪs ᴀᴠᴀɪʟᴀʙʟᴇ!");
                    } else {
                        player.sendMessage("§aʏᴏᴜ ᴀʀᴇ ʀᴜɴɴɪɴɢ ᴛʜᴇ ʟᴀᴛᴇsᴛ ᴠᴇʀsɪᴏɴ.");
                    }
                } else {
                    player.sendMessage("§7ʟᴀᴛᴇsᴛ ᴠᴇʀsɪᴏɴ: ɴᴏᴛ ᴄʜᴇᴄᴋᴇᴅ ʏᴇᴛ");
                }

                player.sendMessage("§eᴀᴜᴛᴏᴍᴀᴛɪᴄ ᴄʜᴇᴄᴋ: " + (enabled ? "§aᴇɴᴀʙʟᴇᴅ" : "§cᴅɪsᴀʙʟᴇᴅ"));
                player.sendMessage("§7ᴄʜᴇᴄᴋ ɴᴏᴡ ᴡɪᴛʜ /ahadmin update check");
                player.sendMessage("§e================================");

                soundManager.playSuccessSound(player);
                break;

            default:
                player.sendMessage("§cᴜɴᴋɴᴏᴡɴ ᴏᴘᴛɪᴏɴ. ᴜsᴀɢᴇ: /ahadmin update <check|info>");
                soundManager.playErrorSound(player);
        }

        return true;
    }

    /**
     * Lists the subcommands with their arguments; kept in step with the switch in onCommand by
     * hand.
     */
    private void showAdminHelp(Player player) {
        player.sendMessage("§e====== AzAuctionHouse ᴀᴅᴍɪɴ ======");
        player.sendMessage("§e/ahadmin import <plugin> §7- ɪᴍᴘᴏʀᴛ ʟɪsᴛɪɴɢs ғʀᴏᴍ ᴀɴᴏᴛʜᴇʀ ᴀᴜᴄᴛɪᴏɴ ᴘʟᴜɢɪɴ");
        player.sendMessage("§e/ahadmin reload [config|messages|gui|webhook|sounds|data|all] §7- ʀᴇʟᴏᴀᴅ ғɪʟᴇs");
        player.sendMessage("§e/ahadmin clear §7- ʀᴇᴍᴏᴠᴇ ᴀʟʟ ʟɪsᴛɪɴɢs ᴀɴᴅ ᴇxᴘɪʀᴇᴅ ɪᴛᴇᴍs");
        player.sendMessage("§e/ahadmin setlang <en|es|fr|de|pt> §7- sᴡɪᴛᴄʜ ᴛʜᴇ ᴍᴇssᴀɢᴇs' ʟᴀɴɢᴜᴀɢᴇ");
        player.sendMessage("§e/ahadmin webhook reload §7- ʀᴇʟᴏᴀᴅ webhook.yml");
        player.sendMessage("§e/ahadmin webhook test §7- sᴇɴᴅ ᴀ ᴛᴇsᴛ ᴇᴠᴇɴᴛ ᴛᴏ ᴛʜᴇ ᴡᴇʙʜᴏᴏᴋ");
        player.sendMessage("§e/ahadmin update check §7- ᴄʜᴇᴄᴋ ғᴏʀ ᴀ ɴᴇᴡ ᴠᴇʀsɪᴏɴ");
        player.sendMessage("§e/ahadmin update info §7- sʜᴏᴡ ᴛʜᴇ ᴄᴜʀʀᴇɴᴛ ᴀɴᴅ ʟᴀᴛᴇsᴛ ᴠᴇʀsɪᴏɴ");
        player.sendMessage("§e================================");
    }

    /**
     * new File("plugins") is resolved against the server process's working directory. The name
     * prefix is compared ignoring case, but the ".jar" suffix is case-sensitive, so "Foo.JAR" is
     * not counted.
     */
    private boolean isPluginJarPresent(String pluginName) {
        File pluginsFolder = new File("plugins");
        if (!pluginsFolder.exists()) {
            return false;
        }

        File[] files = pluginsFolder.listFiles((dir, name) ->
                name.toLowerCase().startsWith(pluginName.toLowerCase()) && name.endsWith(".jar"));

        // listFiles returns null when the folder cannot be read, which is treated the same as
        // finding no jar.
        return files != null && files.length > 0;
    }

    /**
     * Returns an existing directory in plugins whose name equals pluginName ignoring case, or null
     * when there is none. Unlike the jar check there is no prefix match, so "zAuction" will not
     * find "zAuctionHouse".
     */
    private File detectPluginDataFolder(String pluginName) {
        File pluginsFolder = new File("plugins");
        if (!pluginsFolder.exists()) {
            return null;
        }

        // Tries the exact name first, which avoids listing the whole folder when the case already
        // matches.
        File exactMatch = new File(pluginsFolder, pluginName);
        if (exactMatch.exists() && exactMatch.isDirectory()) {
            return exactMatch;
        }
        // Only directories are listed here, so a plain file with the same name is never returned.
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
