/*
 * Shows short messages on players' action bars, falling back to chat, and announces new auction
 * listings to the whole server. A listing notice is built from a configurable template with
 * placeholders, broadcast to every online player, and then cleared by a delayed task that sends an
 * empty message after the configured number of seconds.
 */
package org.prideza.AzAuctionHouse.util;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.prideza.AzAuctionHouse.Main;

public class ActionBarManager {
    private final Main plugin;

    public ActionBarManager(Main plugin) {
        this.plugin = plugin;
    }

    public void sendActionBarToAll(String message) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            sendActionBar(player, message);
        }
    }

    public void sendActionBar(Player player, String message) {
        // Null or offline players receive nothing, neither the action bar nor the chat fallback.
        if (player == null || !player.isOnline()) return;

        String translatedMessage = plugin.translateColorCodes(message);
        
        // If the action-bar call throws, the message goes to chat instead, colored with the
        // chat-specific translator, and a warning is logged.
        try {
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, 
                TextComponent.fromLegacyText(translatedMessage));
        } catch (Exception e) {
            // Fallback to chat message if action bar fails
            player.sendMessage(plugin.translateColorCodesForChat(message));
            plugin.getLogger().warning("Failed to send action bar message, sent as chat message instead: " + e.getMessage());
        }
    }

    public void sendAuctionListingNotification(String sellerName, int amount, String material, String price) {
        // A missing key counts as enabled.
        if (!plugin.getConfig().getBoolean("broadcast.action-bar.enabled", true)) return;

        String message = plugin.getMessage("broadcast.action-bar.item-listed", 
            "&6✿ {player} &7selling &6{amount} &7of &6{material} &7for &6{price} &7[/ah]");
        
        message = message.replace("{player}", sellerName)
                        .replace("{amount}", String.valueOf(amount))
                        .replace("{material}", material)
                        .replace("{price}", price);

        // Send to all players
        sendActionBarToAll(message);

        // Clear the action bar after the configured duration (seconds)
        int duration = plugin.getConfig().getInt("broadcast.action-bar.duration", 5);
        // Duration is in seconds, but the scheduler counts ticks at 20 per second, so the default
        // 5 gives a 100-tick delay. Zero or a negative value schedules no clear.
        if (duration > 0) {
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // Send empty message to clear action bar
                sendActionBarToAll("");
            }, duration * 20L);
        }
    }
}
