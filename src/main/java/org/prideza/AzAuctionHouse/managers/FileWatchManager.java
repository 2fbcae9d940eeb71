/*
 * Watches the plugin data folder and its gui subfolder for created or modified YAML files and
 * reloads the matching configuration on the server's main thread. The constructor reads the
 * gui.auto-reload settings and, when they are enabled, opens a WatchService, registers the
 * directories and starts a daemon thread running watchLoop. That thread polls for events and
 * debounces repeated changes to the same path through lastModified. It hands each accepted file to
 * a delayed Bukkit task that reloads it and can notify admins. The watchKeys map turns events into
 * full paths, and stop and reload shut down or restart the thread and the service.
 */
package org.prideza.AzAuctionHouse.managers;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.prideza.AzAuctionHouse.Main;

/**
 * Manages automatic file watching and hot-reloading
 */
public class FileWatchManager {

    private final Main plugin;
    private WatchService watchService;
    /**
     * Maps each registered WatchKey back to its directory, because an event's context holds only
     * the file name relative to that directory.
     */
    private final Map<WatchKey, Path> watchKeys = new ConcurrentHashMap<>();
    /**
     * Last time in milliseconds that a reload was scheduled for each path; only handleFileChange
     * on the watcher thread reads and writes it.
     */
    private final Map<Path, Long> lastModified = new HashMap<>();
    private boolean running = false;
    private Thread watchThread;
    private boolean autoReloadEnabled;
    /**
     * Poll timeout for the watcher, in ticks, converted to milliseconds at 50 ms per tick.
     */
    private int checkInterval;
    /**
     * Ticks to wait before reloading a changed file; at 50 ms per tick it is also the debounce
     * window for repeated changes.
     */
    private int delayTicks;
    private boolean notifyAdmins;

    public FileWatchManager(Main plugin) {
        this.plugin = plugin;
        loadConfiguration();

        if (autoReloadEnabled) {
            try {
                watchService = FileSystems.getDefault().newWatchService();
                setupWatching();
                start();
            } catch (IOException e) {
                // Reached only when newWatchService fails, and in that case no watcher thread is
                // started.
                plugin.getLogger().warning("Failed to initialize file watching: " + e.getMessage());
            }
        }
    }

    /**
     * Reads the settings with defaults and runs again after config.yml is reloaded, so later polls
     * and debounce checks use the new values; with the defaults a poll times out after 2000 ms and
     * the debounce window is 1000 ms.
     */
    private void loadConfiguration() {
        FileConfiguration config = plugin.getConfig();
        autoReloadEnabled = config.getBoolean("gui.auto-reload.enabled", true);
        checkInterval = config.getInt("gui.auto-reload.check-interval", 40);
        delayTicks = config.getInt("gui.auto-reload.delay-ticks", 20);
        notifyAdmins = config.getBoolean("gui.auto-reload.notify-admins", true);
    }

    private void setupWatching() {
        try {
            // Watch plugin data folder
            Path pluginDir = plugin.getDataFolder().toPath();
            registerDirectory(pluginDir);

            // Watch gui subfolder if it exists
            Path guiDir = pluginDir.resolve("gui");
            // The gui folder is registered only if it exists at setup time, because WatchService
            // does not follow subfolders on its own.
            if (Files.exists(guiDir)) {
                registerDirectory(guiDir);
            }

        } catch (IOException e) {
            plugin.getLogger().warning("Failed to setup file watching: " + e.getMessage());
        }
    }

    private void registerDirectory(Path dir) throws IOException {
        // Only create and modify events are requested, so deleting a file never triggers a reload.
        WatchKey key = dir.register(watchService,
                StandardWatchEventKinds.ENTRY_MODIFY,
                StandardWatchEventKinds.ENTRY_CREATE);
        watchKeys.put(key, dir);
    }

    /**
     * Start the file watching service
     */
    public void start() {
        // Prevents a second thread when the watcher is already running or auto-reload is off.
        if (running || !autoReloadEnabled) {
            return;
        }

        running = true;
        watchThread = new Thread(this::watchLoop, "FileWatcher");
        // A daemon thread does not keep the JVM alive at shutdown.
        watchThread.setDaemon(true);
        watchThread.start();
    }

    private void watchLoop() {
        while (running) {
            try {
                // Waits up to checkInterval ticks in ms, so 40 ticks gives 2000 ms; a timeout
                // returns null and the loop checks running again.
                WatchKey key = watchService.poll(checkInterval * 50, TimeUnit.MILLISECONDS);
                if (key == null) {
                    continue;
                }

                Path dir = watchKeys.get(key);
                // A key with no known directory cannot be turned into a full path, so it is
                // cancelled.
                if (dir == null) {
                    key.cancel();
                    continue;
                }

                for (WatchEvent<?> event : key.pollEvents()) {
                    WatchEvent.Kind<?> kind = event.kind();

                    // OVERFLOW events carry no file name, so they are skipped.
                    if (kind == StandardWatchEventKinds.OVERFLOW) {
                        continue;
                    }

                    @SuppressWarnings("unchecked")
                    WatchEvent<Path> ev = (WatchEvent<Path>) event;
                    Path filename = ev.context();
                    Path fullPath = dir.resolve(filename);

                    // Only watch YAML files
                    if (filename.toString().endsWith(".yml")) {
                        // Only names ending in .yml are passed on; files with any other suffix in
                        // the watched folders are ignored.
                        handleFileChange(fullPath);
                    }
                }

                // A key must be reset before it reports new events; an invalid key means its
                // directory is no longer reachable, and the loop ends once no keys remain.
                boolean valid = key.reset();
                if (!valid) {
                    watchKeys.remove(key);
                    if (watchKeys.isEmpty()) {
                        break;
                    }
                }

            } catch (InterruptedException e) {
                // An interrupt from stop ends the loop, and the interrupt flag is set again on the
                // thread.
                Thread.currentThread().interrupt();
                break;
            } catch (Exception e) {
                // Other errors, such as polling a service that stop has closed, are logged, and
                // the loop then checks running again.
                plugin.getLogger().warning("Error in file watch loop: " + e.getMessage());
            }
        }
    }

    private void handleFileChange(Path filePath) {
        String fileName = filePath.getFileName().toString();
        long currentTime = System.currentTimeMillis();

        // Debounce rapid file changes
        Long lastTime = lastModified.get(filePath);
        // Example with delayTicks 20: a change at 1000 ms is scheduled, a second change at 1500 ms
        // falls inside the 1000 ms window and is dropped, and one at 2100 ms schedules another
        // reload.
        if (lastTime != null && (currentTime - lastTime) < (delayTicks * 50)) {
            return;
        }

        // The time is recorded only for changes that get scheduled, so the window counts from the
        // last accepted change.
        lastModified.put(filePath, currentTime);

        // Schedule reload on main thread with delay
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The reload runs delayTicks later on the server thread instead of the watcher thread;
            // a failure is logged for that file only and stops nothing else.
            try {
                reloadFile(fileName);
                if (notifyAdmins) {
                    notifyAdmins(fileName);
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to reload " + fileName + ": " + e.getMessage());
            }
        }, delayTicks);
    }

    private void reloadFile(String fileName) {
        // Any lowercased name starting with messages_ is routed to the messages.yml case; other
        // names are matched in lower case, so Config.yml hits the config.yml case.
        switch (fileName.toLowerCase().startsWith("messages_") ? "messages.yml" : fileName.toLowerCase()) {
            case "config.yml":
                plugin.reloadConfig();
                loadConfiguration(); // Reload our settings too
                break;
            case "messages.yml":
                plugin.loadMessagesConfig();
                break;
            case "webhook.yml":
                plugin.getWebhookSender().reloadConfig();
                break;
            case "guis.yml":
                plugin.getGUIConfigManager().reloadAllGUIConfigs();
                break;
            default:
                // Treat any other YAML file as a GUI file
                if (fileName.endsWith(".yml")) {
                    // The GUI name is the original file name minus .yml, with its case kept, so
                    // Shop.yml reloads the GUI named Shop.
                    String guiName = fileName.substring(0, fileName.length() - 4);
                    plugin.getGUIConfigManager().reloadGUIConfig(guiName);
                }
                break;
        }
    }

    private void notifyAdmins(String fileName) {
        // The {file} placeholder is replaced with the changed file's name, for example
        // auction.yml, before colour codes are translated.
        String message = plugin.getMessage("admin.auto-reload", "&7[&eAzAuction&7] &aAuto-reloaded: &e{file}")
                .replace("{file}", fileName);

        for (Player player : Bukkit.getOnlinePlayers()) {
            // Only online players with the azah.admin permission get the message; the console line
            // below is logged whenever notifications are on.
            if (player.hasPermission("azah.admin")) {
                player.sendMessage(plugin.translateColorCodesForChat(message));
            }
        }

        plugin.getLogger().info("Auto-reloaded: " + fileName);
    }

    /**
     * Reload the file watching configuration
     */
    public void reload() {
        // Picks up new settings, but only a change in the enabled flag starts or stops watching;
        // other values take effect in the running loop.
        loadConfiguration();

        if (autoReloadEnabled && !running) {
            try {
                // Only create new watch service if needed
                if (watchService == null) {
                    watchService = FileSystems.getDefault().newWatchService();
                    setupWatching();
                }
                start();
            } catch (IOException e) {
                plugin.getLogger().warning("Failed to start file watching after reload: " + e.getMessage());
            }
        } else if (!autoReloadEnabled && running) {
            stop();
        }
    }

    /**
     * Stop the file watching service
     */
    public void stop() {
        // running is cleared before the interrupt so the loop exits instead of polling again after
        // the interrupt or a poll error.
        running = false;

        if (watchThread != null) {
            watchThread.interrupt();
        }

        try {
            if (watchService != null) {
                // Closing the service releases all of its keys, and setting the field to null
                // tells reload to build a new one.
                watchService.close();
                watchService = null;
            }
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to close watch service: " + e.getMessage());
        }
    }
}
