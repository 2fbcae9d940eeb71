/*
 * Builds a Discord-style JSON body for an auction event from webhook.yml, made of a username and
 * one embed with a title, a description and a color, and posts it to webhook.url. sendWebhook
 * reads the config and fills the message template on the calling thread; only the HTTP POST runs
 * on an async task. Failures of the POST are logged, never thrown. reloadConfig replaces the
 * loaded settings, and the constructor first copies webhook.yml out of the jar when the data
 * folder lacks it.
 */
package org.prideza.AzAuctionHouse.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.prideza.AzAuctionHouse.Main;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Posts Discord-style webhook messages for auction events, as webhook.yml sets them
 */
public class WebhookSender {

    private final Main plugin;
    private final File configFile;
    private FileConfiguration webhookConfig;

    public WebhookSender(Main plugin) {
        this.plugin = plugin;
        this.configFile = new File(plugin.getDataFolder(), "webhook.yml");
        if (!configFile.exists()) {
            plugin.saveResource("webhook.yml", false);
        }
        reloadConfig();
    }

    public void reloadConfig() {
        webhookConfig = YamlConfiguration.loadConfiguration(configFile);
    }

    public FileConfiguration getWebhookConfig() {
        return webhookConfig;
    }

    public void sendWebhook(String event, String player, String material, String itemName, int amount,
                            String price, String duration, String otherPlayer) {
        String url = webhookConfig.getString("webhook.url", "");
        // Three gates, all defaulting to off: webhook.enabled, a non-empty webhook.url and
        // events.<event>.enabled; for example the event "sold" posts only when events.sold.enabled
        // is true.
        if (!webhookConfig.getBoolean("webhook.enabled", false) || url.isEmpty()
                || !webhookConfig.getBoolean("events." + event + ".enabled", false)) {
            return;
        }

        // Every argument must be non-null, since String.replace throws NullPointerException on a
        // null replacement; color codes are stripped from the item name only.
        String message = webhookConfig.getString("events." + event + ".message", "{player}: {item}")
            .replace("{player}", player)
            .replace("{other_player}", otherPlayer)
            .replace("{item}", ChatColor.stripColor(itemName))
            .replace("{material}", material)
            .replace("{amount}", String.valueOf(amount))
            .replace("{price}", price)
            .replace("{duration}", duration);

        JsonObject embed = new JsonObject();
        embed.addProperty("title", webhookConfig.getString("events." + event + ".title", event));
        embed.addProperty("description", message);
        // The embed color is read as an int, and 0 when the event sets none.
        embed.addProperty("color", webhookConfig.getInt("events." + event + ".color", 0));
        JsonArray embeds = new JsonArray();
        embeds.add(embed);
        JsonObject body = new JsonObject();
        body.addProperty("username", webhookConfig.getString("webhook.username", "AzAuctionHouse"));
        body.add("embeds", embeds);

        // url and body are captured before scheduling, so a reloadConfig after this call does not
        // change a send that is already queued.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> post(url, body.toString()));
    }

    private void post(String url, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Any status from 300 upward only logs a warning; the response body is not read.
            if (code >= 300) {
                plugin.getLogger().warning("Webhook answered " + code);
            }
            connection.disconnect();
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to send webhook: " + e.getMessage());
        }
    }
}
