/*
 * Handles the auction command by branching on its first argument. No argument opens the auction
 * browser at page 0. "sell" checks the held item, price, duration and listing count before opening
 * a sell confirmation screen. "reload" and "info" also need the admin permission, "toggle" flips a
 * per-player fastbuy preference, and "expired" opens the expired-items screen. Limits and message
 * texts are read from the plugin on each call, so a config reload takes effect on the next
 * command. Every path returns true, so Bukkit never prints its own usage text; all feedback is
 * sent here as chat messages plus a sound.
 */
package org.prideza.AzAuctionHouse.commands;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.prideza.AzAuctionHouse.Main;
import org.prideza.AzAuctionHouse.gui.AuctionGUI;
import org.prideza.AzAuctionHouse.gui.ExpiredItemsGUI;
import org.prideza.AzAuctionHouse.gui.SellConfirmGUI;
import org.prideza.AzAuctionHouse.util.MoneyFormatter;
import org.prideza.AzAuctionHouse.util.SoundManager;

/**
 * Keeps no per-player state of its own; the fastbuy preference is stored in the auction manager.
 */
public class AuctionCommand implements CommandExecutor {

    private final Main plugin;
    private final SoundManager soundManager;

    public AuctionCommand(Main plugin) {
        this.plugin = plugin;
        // The sound manager is captured once here, so the plugin should have created it before
        // this executor is constructed.
        this.soundManager = plugin.getSoundManager();
    }

    private String toSmallCaps(String text) {
        if (text == null) return "";
        StringBuilder result = new StringBuilder();
        for (char c : text.toUpperCase().toCharArray()) {
            switch (c) {
                case 'A':
                    result.append("ᴀ");
                    break;
                case 'B':
                    result.append("ʙ");
                    break;
                case 'C':
                    result.append("ᴄ");
                    break;
                case 'D':
                    result.append("ᴅ");
                    break;
                case 'E':
                    result.append("ᴇ");
                    break;
                case 'F':
                    result.append("ғ");
                    break;
                case 'G':
                    result.append("ɢ");
                    break;
                case 'H':
                    result.append("ʜ");
                    break;
                case 'I':
                    result.append("ɪ");
                    break;
                case 'J':
                    result.append("ᴊ");
                    break;
                case 'K':
                    result.append("ᴋ");
                    break;
                case 'L':
                    result.append("ʟ");
                    break;
                case 'M':
                    result.append("ᴍ");
                    break;
                case 'N':
                    result.append("ɴ");
                    break;
                case 'O':
                    result.append("ᴏ");
                    break;
                case 'P':
                    result.append("ᴘ");
                    break;
                case 'Q':
                    result.append("ǫ");
                    break;
                case 'R':
                    result.append("ʀ");
                    break;
                case 'S':
                    result.append("s");
                    break;
                case 'T':
                    result.append("ᴛ");
                    break;
                case 'U':
                    result.append("ᴜ");
                    break;
                case 'V':
                    result.append("ᴠ");
                    break;
                case 'W':
                    result.append("ᴡ");
                    break;
                case 'X':
                    result.append("x");
                    break;
                case 'Y':
                    result.append("ʏ");
                    break;
                case 'Z':
                    result.append("ᴢ");
                    break;
                default:
                    result.append(c);
                    break;
            }
        }
        return result.toString();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks are turned away here because every subcommand works with a
        // player's inventory, UUID or GUI.
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getMessage("general.player-only", "§eᴛʜɪs ᴄᴏᴍᴍᴀɴᴅ ᴄᴀɴ ᴏɴʟʏ ʙᴇ ᴇxᴇᴄᴜᴛᴇᴅ ʙʏ ᴘʟᴀʏᴇʀs."));
            return true;
        }

        Player player = (Player) sender;

        // Check if player has permission to use the command
        if (!player.hasPermission("azah.use")) {
            // The base use permission gates every subcommand, including help; admin-only
            // subcommands add a second check inside their handlers.
            player.sendMessage(plugin.getMessage("general.no-permission", "§eYou do not have permission to use this command."));
            soundManager.playErrorSound(player);
            return true;
        }

        // With no arguments the main auction GUI opens on page index 0. Any exception while
        // building it is reported to the player and logged with its stack trace rather than thrown
        // back to Bukkit.
        if (args.length == 0) {
            // Open auction GUI
            try {
                new AuctionGUI(plugin, 0, player).open(player);
            } catch (Exception e) {
                player.sendMessage(plugin.getMessage("transaction.error-occurred", "§eAn error occurred. Please try again."));
                soundManager.playErrorSound(player);
                plugin.getLogger().severe("Error opening AuctionGUI: " + e.getMessage());
                e.printStackTrace();
            }
            return true;
        }

        // Check for sub-commands
        if (args.length >= 1 && args[0].equalsIgnoreCase("sell")) {
            // Subcommand names are compared ignoring case, so "SELL" also matches. Any other first
            // word falls through to the help text.
            return handleSellCommand(player, args);
        } else if (args.length >= 1 && args[0].equalsIgnoreCase("reload")) {
            return handleReloadCommand(player, args);
        } else if (args.length >= 1 && args[0].equalsIgnoreCase("toggle")) {
            return handleToggleCommand(player);
        } else if (args.length >= 1 && args[0].equalsIgnoreCase("info")) {
            return handleInfoCommand(player);
        } else if (args.length >= 1 && args[0].equalsIgnoreCase("expired")) {
            return handleExpiredCommand(player);
        } else {
            // Unrecognized or additional arguments
            showHelp(player);
            return true;
        }
    }

    private boolean handleSellCommand(Player player, String[] args) {
        // An empty hand is rejected whether it comes back as null or as an AIR stack.
        ItemStack handItem = player.getInventory().getItemInMainHand();
        if (handItem == null || handItem.getType() == Material.AIR) {
            player.sendMessage(plugin.getMessage("commands.sell.no-item",
                    "§eʏᴏᴜ ᴍᴜsᴛ ʜᴏʟᴅ ᴀɴ ɪᴛᴇᴍ ɪɴ ʏᴏᴜʀ ʜᴀɴᴅ ᴛᴏ sᴇʟʟ ɪᴛ."));
            soundManager.playErrorSound(player);
            return true;
        }

        // args[1] is the price; args[2], the duration, is optional and falls back to the
        // configured default.
        if (args.length < 2) {
            player.sendMessage(plugin.getMessage("commands.sell.specify-price",
                    "§eᴘʟᴇᴀsᴇ sᴘᴇᴄɪғʏ ᴀ ᴘʀɪᴄᴇ: /ᴀʜ sᴇʟʟ <ᴘʀɪᴄᴇ> [ᴅᴜʀᴀᴛɪᴏɴ]"));
            soundManager.playErrorSound(player);
            return true;
        }

        try {
            // The price text is parsed by MoneyFormatter with the plugin passed in. A
            // NumberFormatException from it lands in the catch below and shows the help text
            // instead of a specific error. Zero and negative results are rejected next.
            double price = MoneyFormatter.parseMoneyInput(args[1], plugin);
            if (price <= 0) {
                player.sendMessage(plugin.getMessage("commands.sell.price-greater-zero",
                        "§eᴛʜᴇ ᴘʀɪᴄᴇ ᴍᴜsᴛ ʙᴇ ɢʀᴇᴀᴛᴇʀ ᴛʜᴀɴ 0."));
                soundManager.playErrorSound(player);
                return true;
            }

            // Check maximum price limit
            double maxPrice = plugin.getConfig().getDouble("max-price", 1000000000);
            // The upper bound comes from "max-price" and defaults to 1,000,000,000. A price equal
            // to the limit is allowed, since only a strictly greater one fails.
            if (price > maxPrice) {
                player.sendMessage(plugin.getMessage("commands.sell.price-too-high",
                        "§eᴛʜᴇ ᴘʀɪᴄᴇ ᴍᴜsᴛ ɴᴏᴛ ʙᴇ ɢʀᴇᴀᴛᴇʀ ᴛʜᴀɴ " + MoneyFormatter.formatForChat(maxPrice) + "."));
                soundManager.playErrorSound(player);
                return true;
            }

            // Parse duration in minutes
            int durationMinutes;
            if (args.length >= 3) {
                // Custom duration provided
                durationMinutes = parseDurationInMinutes(args[2]);
                if (durationMinutes == -1) {
                    player.sendMessage(plugin.getMessage("commands.sell.invalid-duration",
                            "§eɪɴᴠᴀʟɪᴅ ᴅᴜʀᴀᴛɪᴏɴ. ᴜsᴇ: 1s, 1m, 1h, 1d, 1w, 1mo"));
                    soundManager.playErrorSound(player);
                    return true;
                }

                // Shows the parsed minutes and their hour equivalent; for example "90m" prints 90
                // minutes (1.5 hours).
                if (plugin.getConfig().getBoolean("debug.duration-parsing", false)) {
                    player.sendMessage("§7[Debug] Parsed duration: " + durationMinutes + " minutes (" + (durationMinutes / 60.0) + " hours)");
                }
            } else {
                // Default duration from config (in hours, convert to minutes)
                int defaultHours = plugin.getConfig().getInt("plugin.auction-duration-hours", 24);
                // The default is stored in hours in config, so the fallback of 24 becomes 1440
                // minutes.
                durationMinutes = defaultHours * 60; // Convert hours to minutes
            }

            // Validate duration range in minutes
            int minDurationMinutes = plugin.getConfig().getInt("duration.min-duration-minutes", 1);
            int maxDurationHours = plugin.getConfig().getInt("duration.max-duration-hours", 168);
            // The minimum is configured in minutes and the maximum in hours. With the defaults the
            // allowed range is 1 to 168 * 60 = 10080 minutes, both ends inclusive. So "1w" (10080)
            // passes and "2w" (20160) is rejected.
            int maxDurationMinutes = maxDurationHours * 60;

            if (durationMinutes < minDurationMinutes || durationMinutes > maxDurationMinutes) {
                player.sendMessage(plugin.getMessage("commands.sell.duration-out-of-range",
                        "§eᴅᴜʀᴀᴛɪᴏɴ ᴍᴜsᴛ ʙᴇ ʙᴇᴛᴡᴇᴇɴ " + minDurationMinutes + "ᴍɪɴ ᴀɴᴅ " + maxDurationHours + "ʜ."));
                soundManager.playErrorSound(player);
                return true;
            }

            // Convert minutes to fractional hours
            double durationHours = durationMinutes / 60.0;

            // Check if the player has reached the maximum number of items
            int maxItems = plugin.getAuctionManager().getMaxItemsForPlayer(player);
            int currentItems = plugin.getAuctionManager().getItemsBySeller(player.getUniqueId()).size();

            // The per-player limit from the auction manager is compared with the count of items
            // that manager lists for this seller's UUID. Reaching the limit exactly already blocks
            // a new listing.
            if (currentItems >= maxItems) {
                player.sendMessage(plugin.getMessage("commands.sell.max-items-reached",
                        "§eʏᴏᴜ ᴄᴀɴ sᴇʟʟ ᴀ ᴍᴀxɪᴍᴜᴍ ᴏғ " + maxItems + " ɪᴛᴇᴍs ᴀᴛ ᴛʜᴇ sᴀᴍᴇ ᴛɪᴍᴇ."));
                soundManager.playErrorSound(player);
                return true;
            }

            // Open the SellConfirmGUI
            new SellConfirmGUI(plugin, handItem.clone(), price, durationHours).open(player);

        } catch (NumberFormatException e) {
            showHelp(player);
        } catch (Exception e) {
            plugin.getLogger().severe("Error opening SellConfirmGUI: " + e.getMessage());
            showHelp(player);
        }

        return true;
    }

    /**
     * Converts strings such as "90m", "2d" or "1mo" into whole minutes. It returns -1 for anything
     * that is not digits followed directly by a known unit.
     */
    private int parseDurationInMinutes(String durationString) {
        // Parse duration string like "1h", "2d", "1w", "1mo", "90m", etc.
        Pattern pattern = Pattern.compile("(\\d+)(s|m|min|h|d|w|mo)");
        // The input is lowercased first, so "2H" works. matches() requires the whole string to
        // fit, so spaces, signs, decimals or trailing text fail. For "1mo" the "m" alternative is
        // tried first but cannot finish the match, so the regex backtracks to "mo".
        Matcher matcher = pattern.matcher(durationString.toLowerCase());

        if (matcher.matches()) {
            // Group 1 holds only digits. A digit string too long for an int still makes parseInt
            // throw NumberFormatException, which the sell handler turns into the help text.
            int amount = Integer.parseInt(matcher.group(1));
            String unit = matcher.group(2);

            switch (unit) {
                case "s":  // seconds
                    // Seconds round up to whole minutes with a floor of one: 30s gives 1, 90s
                    // gives ceil(1.5) = 2, and 0s also gives 1.
                    return Math.max(1, (int) Math.ceil(amount / 60.0)); // Convert seconds to minutes, minimum 1 minute
                case "m":  // minutes
                case "min": // minutes (alternative)
                    // "0m" returns 0 unchanged, and the caller's minimum-duration check then
                    // rejects it.
                    return amount;
                case "h":  // hours
                    return amount * 60; // Convert hours to minutes
                case "d":  // days
                    return amount * 24 * 60; // Convert days to minutes
                case "w":  // weeks
                    return amount * 24 * 7 * 60; // Convert weeks to minutes
                case "mo": // months (30 days)
                    // A month counts as 30 days, so "1mo" is 43200 minutes, which is above the
                    // default 10080-minute maximum.
                    return amount * 24 * 30 * 60; // Convert months to minutes
                default:
                    return -1;
            }
        }

        return -1;
    }

    private boolean handleReloadCommand(Player player, String[] args) {
        // Check if player has admin permission
        if (!player.hasPermission("azah.admin")) {
            player.sendMessage(plugin.getMessage("general.no-permission", "§eYou do not have permission to use this command."));
            soundManager.playErrorSound(player);
            return true;
        }

        // With no second argument the "all" branch runs and reloads every config through the
        // plugin.
        String type = args.length > 1 ? args[1] : "all";

        switch (type.toLowerCase()) {
            case "config":
                plugin.reloadConfig();
                player.sendMessage(plugin.getMessage("commands.reload.config", "§eᴄᴏɴғɪɢ ʀᴇʟᴏᴀᴅᴇᴅ!"));
                break;
            case "messages":
                plugin.loadMessagesConfig();
                player.sendMessage(plugin.getMessage("commands.reload.messages", "§eᴍᴇssᴀɢᴇs ʀᴇʟᴏᴀᴅᴇᴅ!"));
                break;
            case "gui":
                plugin.getGUIConfigManager().reloadAllGUIConfigs();
                player.sendMessage(plugin.getMessage("commands.reload.gui", "§eɢᴜɪ ᴄᴏɴғɪɢs ʀᴇʟᴏᴀᴅᴇᴅ!"));
                break;
            case "all":
                plugin.reloadAllConfigs();
                player.sendMessage(plugin.getMessage("commands.reload.all", "§eᴀʟʟ ᴄᴏɴғɪɢs ʀᴇʟᴏᴀᴅᴇᴅ!"));
                break;
            default:
                player.sendMessage(plugin.getMessage("commands.reload.usage", "§eᴜsᴀɢᴇ: /ᴀʜ ʀᴇʟᴏᴀᴅ [ᴄᴏɴғɪɢ|ᴍᴇssᴀɢᴇs|ɢᴜɪ|ᴀʟʟ]"));
                // An unknown reload target only shows the usage line and returns early, so the
                // success sound below never plays for it.
                return true;
        }

        soundManager.playSuccessSound(player);
        return true;
    }

    private boolean handleToggleCommand(Player player) {
        // Check if player has permission
        if (!player.hasPermission("azah.fast") && !player.isOp()) {
            player.sendMessage(plugin.getMessage("general.no-permission", "§eʏᴏᴜ ᴅᴏ ɴᴏᴛ ʜᴀᴠᴇ ᴘᴇʀᴍɪssɪᴏɴ ᴛᴏ ᴜsᴇ ᴛʜɪs ᴄᴏᴍᴍᴀɴᴅ."));
            soundManager.playErrorSound(player);
            return true;
        }

        // Toggle the fastbuy preference
        boolean newState = !plugin.getAuctionManager().getFastbuyPreference(player.getUniqueId());
        plugin.getAuctionManager().setFastbuyPreference(player.getUniqueId(), newState);

        String message = newState
                ? plugin.getMessage("commands.toggle.enabled", "§eғᴀsᴛʙᴜʏ ᴇɴᴀʙʟᴇᴅ!")
                : plugin.getMessage("commands.toggle.disabled", "§eғᴀsᴛʙᴜʏ ᴅɪsᴀʙʟᴇᴅ!");

        player.sendMessage(message);
        soundManager.playUIClickSound(player);
        return true;
    }

    private boolean handleInfoCommand(Player player) {
        // Check if player has admin permission
        if (!player.hasPermission("azah.admin")) {
            player.sendMessage(plugin.getMessage("general.no-permission", "§eʏᴏᴜ ᴅᴏ ɴᴏᴛ ʜᴀᴠᴇ ᴘᴇʀᴍɪssɪᴏɴ ᴛᴏ ᴜsᴇ ᴛʜɪs ᴄᴏᴍᴍᴀɴᴅ."));
            soundManager.playErrorSound(player);
            return true;
        }

        player.sendMessage("§e================================");
        player.sendMessage("§eAzAuctionHouse Info");
        player.sendMessage("§eVersion: §6" + plugin.getDescription().getVersion());
        player.sendMessage("§eAuthor: §6Jane Doe");
        player.sendMessage("§eSupport: §bhttps://support.example");
        // Counts every item the auction manager currently holds across all sellers, not just this
        // player's listings.
        player.sendMessage("§eActive Auctions: §6" + plugin.getAuctionManager().getAllItems().size());
        player.sendMessage("§e================================");

        soundManager.playUIClickSound(player);
        return true;
    }

    private boolean handleExpiredCommand(Player player) {
        try {
            // Opens on page index 0. Errors are handled the same way as for the main auction GUI,
            // and the method still returns true.
            new ExpiredItemsGUI(plugin, 0, player).open(player);
            return true;
        } catch (Exception e) {
            player.sendMessage(plugin.getMessage("transaction.error-occurred", "§eᴀɴ ᴇʀʀᴏʀ ᴏᴄᴄᴜʀʀᴇᴅ. ᴘʟᴇᴀsᴇ ᴛʀʏ ᴀɢᴀɪɴ."));
            soundManager.playErrorSound(player);
            plugin.getLogger().severe("Error opening ExpiredItemsGUI: " + e.getMessage());
            e.printStackTrace();
            return true;
        }
    }

    private void showHelp(Player player) {
        // Use configured help messages
        List<String> helpMessages = plugin.getMessageList("help.messages");
        if (helpMessages != null && !helpMessages.isEmpty()) {
            for (String message : helpMessages) {
                player.sendMessage(plugin.translateColorCodesForChat(message));
            }
            soundManager.playUIClickSound(player);
        } else {
            // Fallback usage message with permission check
            if (player.hasPermission("azah.admin")) {
                player.sendMessage(plugin.getMessage("commands.usage-admin",
                        "§eUsage: /ah [sell <price> [duration]|toggle|reload [config|messages|all]|info|expired]"));
            } else {
                player.sendMessage(plugin.getMessage("commands.usage",
                        "§eUsage: /ah [sell <price> [duration]|toggle|expired]"));
            }
            soundManager.playUIClickSound(player);
        }
    }
}
