/*
 * Fetches the first line of the text at update-checker.url and takes it, trimmed, as the newest
 * version, reporting an update when it differs from the plug-in's own version string. The
 * constructor runs one check on an async task if the checker is enabled and a URL is set, logging
 * the outcome. forceCheck runs the same check for a player and sends the reply back on the main
 * thread. latestVersion is written by those async tasks and read by other threads, and volatile
 * makes each write visible to later reads.
 */
package org.prideza.AzAuctionHouse.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.prideza.AzAuctionHouse.Main;

/**
 * Reads the latest version from the address config.yml sets (update-checker.url)
 */
public class UpdateChecker {

    private final Main plugin;
    /**
     * Null until a check succeeds, which keeps isUpdateAvailable false.
     */
    private volatile String latestVersion;

    public UpdateChecker(Main plugin) {
        this.plugin = plugin;
        // update-checker.enabled defaults to true, but an empty or absent URL still skips the
        // check at start-up.
        if (isEnabled() && !getUrl().isEmpty()) {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                try {
                    check();
                    if (isUpdateAvailable()) {
                        plugin.getLogger().info("A new version is available: " + latestVersion);
                    }
                } catch (IOException e) {
                    plugin.getLogger().warning("Update check failed: " + e.getMessage());
                }
            });
        }
    }

    private String getUrl() {
        return plugin.getConfig().getString("update-checker.url", "");
    }

    private void check() throws IOException {
        // A connection failure, a timeout of 5 seconds, or an HTTP error status (getInputStream
        // throws for it) all reach the caller as IOException.
        HttpURLConnection connection = (HttpURLConnection) new URL(getUrl()).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            String line = reader.readLine();
            // A blank or empty answer leaves latestVersion as it was, so an earlier result is
            // kept.
            if (line == null || line.isBlank()) {
                throw new IOException("no version in the answer");
            }
            latestVersion = line.trim();
        }
    }

    /**
     * Check now and tell the player the outcome
     */
    public void forceCheck(Player player) {
        // Only the URL is tested here, not update-checker.enabled, so a forced check works even
        // with the automatic check turned off.
        if (getUrl().isEmpty()) {
            player.sendMessage("§cNo update address is set (update-checker.url in config.yml).");
            return;
        }
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            String message;
            try {
                check();
                message = isUpdateAvailable()
                    ? "§eA new version is available: §6" + latestVersion + " §e(current: " + plugin.getDescription().getVersion() + ")"
                    : "§aYou are running the latest version (" + latestVersion + ").";
            } catch (IOException e) {
                message = "§cUpdate check failed: " + e.getMessage();
            }
            // The lambda needs an effectively final variable, so the message is copied; runTask
            // then sends it on the main server thread.
            String reply = message;
            Bukkit.getScheduler().runTask(plugin, () -> player.sendMessage(reply));
        });
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public boolean isUpdateAvailable() {
        // Any difference counts, not only a newer version: latest "1.2" against running "1.3"
        // still reports an update.
        return latestVersion != null && !latestVersion.equals(plugin.getDescription().getVersion());
    }

    public boolean isEnabled() {
        return plugin.getConfig().getBoolean("update-checker.enabled", true);
    }
}
