/*
 * Saves the YAML-backed auction data on a timer and around server shutdown. The constructor reads
 * storage.auto-save-interval in minutes and storage.auto-save-enabled, adds a JVM shutdown hook,
 * registers itself for console command events and starts the timer. The timer runs asynchronously
 * and writes only when the storage reports pending changes. Console stop, restart and reload
 * commands schedule an extra save on the server thread. shutdown stops the timer, saves one last
 * time and removes the hook.
 */
package org.prideza.AzAuctionHouse.storage;

import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Handles automatic saving of auction data
 */
public class AutoSaveManager implements Listener {

    private final Plugin plugin;
    private final YamlStorageManager storageManager;
    private BukkitTask autoSaveTask;
    /**
     * Created once and kept so that the same Thread instance can be passed to removeShutdownHook
     * in shutdown.
     */
    private final Thread shutdownHook = new Thread(this::onShutdown);
    private int saveInterval; // in minutes
    private boolean autoSaveEnabled;

    public AutoSaveManager(Plugin plugin, YamlStorageManager storageManager) {
        this.plugin = plugin;
        this.storageManager = storageManager;
        // When the keys are missing from the config, the defaults are a 5-minute interval with
        // auto-save enabled.
        this.saveInterval = plugin.getConfig().getInt("storage.auto-save-interval", 5);
        this.autoSaveEnabled = plugin.getConfig().getBoolean("storage.auto-save-enabled", true);

        // Register shutdown hooks
        Runtime.getRuntime()
            .addShutdownHook(
                shutdownHook
            );

        // Register command event listener
        Bukkit.getPluginManager().registerEvents(this, plugin);

        // Runs last so that the timer uses the settings read above.
        startAutoSave();
    }

    /**
     * Start the auto-save task
     */
    public void startAutoSave() {
        if (!autoSaveEnabled) {
            plugin
                .getLogger()
                .info("[AzAuction] Auto-save is disabled");
            return;
        }

        // Cancels any running timer first, so a restart such as the one in updateSettings leaves
        // only one task.
        if (autoSaveTask != null) {
            autoSaveTask.cancel();
        }

        // Convert minutes to ticks (20 ticks per second, 60 seconds per minute)
        long intervalTicks = saveInterval * 60L * 20L;

        // The interval in ticks is minutes times 60 times 20, so 5 minutes gives 6000 ticks, and
        // the first save also waits one full interval; the task runs off the server thread, so
        // saveAll is called from an async thread here.
        autoSaveTask =
            new BukkitRunnable() {
                @Override
                public void run() {
                    performAutoSave();
                }
            }.runTaskTimerAsynchronously(plugin, intervalTicks, intervalTicks);

        plugin
            .getLogger()
            .info(
                "[AzAuction] Auto-save started with interval: " +
                saveInterval +
                " minutes"
            );
    }

    /**
     * Stop the auto-save task
     */
    public void stopAutoSave() {
        if (autoSaveTask != null) {
            autoSaveTask.cancel();
            autoSaveTask = null;
        }
        plugin
            .getLogger()
            .info("[AzAuction] Auto-save stopped");
    }

    /**
     * Perform the actual auto-save operation
     */
    private void performAutoSave() {
        // Skips the write when nothing has changed since the last successful save; saveAll checks
        // this again itself.
        if (storageManager.isDirty()) {
            try {
                storageManager.saveAll();
                plugin
                    .getLogger()
                    .info("[AzAuction] Auto-save completed successfully");
            } catch (Exception e) {
                // A failure is logged and the timer keeps running, so the next interval tries
                // again.
                plugin
                    .getLogger()
                    .log(Level.SEVERE, "[AzAuction] Auto-save failed", e);
            }
        }
    }

    /**
     * Force an immediate save
     */
    public void forceSave() {
        try {
            // saveAll returns without writing when the storage is not dirty, so this call writes
            // only pending changes.
            storageManager.saveAll();
            plugin.getLogger().info("[AzAuction] Force save completed");
        } catch (Exception e) {
            plugin
                .getLogger()
                .log(Level.SEVERE, "[AzAuction] Force save failed", e);
        }
    }

    /**
     * Handle server shutdown
     */
    private void onShutdown() {
        // Runs on the JVM shutdown hook thread, not the server thread, and runs only if shutdown
        // has not already removed the hook.
        plugin
            .getLogger()
            .info(
                "[AzAuction] Server shutdown detected, saving all data..."
            );
        try {
            storageManager.saveAll();
            plugin
                .getLogger()
                .info("[AzAuction] Shutdown save completed");
        } catch (Exception e) {
            plugin
                .getLogger()
                .log(Level.SEVERE, "[AzAuction] Shutdown save failed", e);
        }
    }

    /**
     * Handle server commands that might trigger shutdown
     */
    @EventHandler
    public void onServerCommand(ServerCommandEvent event) {
        // The command is lowercased, so STOP matches; only these exact words or restart followed
        // by arguments count, so reload with an argument does not match.
        String command = event.getCommand().toLowerCase();

        // Check for shutdown-related commands
        if (
            command.equals("stop") ||
            command.equals("restart") ||
            command.equals("reload") ||
            command.startsWith("restart ")
        ) {
            plugin
                .getLogger()
                .info(
                    "[AzAuction] Server command '" +
                    command +
                    "' detected, saving data..."
                );

            // Schedule a save to run in the next tick
            Bukkit.getScheduler()
                .runTask(plugin, () -> {
                    // runTask schedules the save on the server thread for a later tick, so it does
                    // not run inside the event handler.
                    try {
                        storageManager.saveAll();
                        plugin
                            .getLogger()
                            .info(
                                "[AzAuction] Pre-shutdown save completed"
                            );
                    } catch (Exception e) {
                        plugin
                            .getLogger()
                            .log(
                                Level.SEVERE,
                                "[AzAuction] Pre-shutdown save failed",
                                e
                            );
                    }
                });
        }
    }

    /**
     * Update auto-save settings
     */
    public void updateSettings(int newInterval, boolean enabled) {
        // The new interval takes effect only when the timer restarts, which happens here only when
        // enabled is true.
        this.saveInterval = newInterval;
        this.autoSaveEnabled = enabled;

        // Restart the task with new settings
        if (enabled) {
            // startAutoSave cancels the current task before starting one with the new interval.
            startAutoSave();
        } else {
            stopAutoSave();
        }
    }

    /**
     * Get current save interval
     */
    public int getSaveInterval() {
        return saveInterval;
    }

    /**
     * Check if auto-save is enabled
     */
    public boolean isAutoSaveEnabled() {
        return autoSaveEnabled;
    }

    /**
     * Get storage statistics
     */
    public String getStorageStats() {
        // The counts come from the storage caches, and the players figure counts stored player
        // values, not distinct players.
        Map<String, Integer> stats = storageManager.getStorageStats();
        return String.format(
            "Auctions: %d, Players: %d",
            stats.get("auctions"),
            stats.get("players")
        );
    }

    /**
     * Shutdown the auto-save manager
     */
    public void shutdown() {
        // The timer is cancelled first so no further periodic saves are scheduled, then pending
        // changes are written.
        stopAutoSave();
        forceSave();
        try {
            // Removing the hook stops a second save at JVM exit after this one.
            Runtime.getRuntime().removeShutdownHook(shutdownHook);
        } catch (IllegalStateException e) {
            // The JVM is already shutting down: the hook runs anyway
        }
    }
}
