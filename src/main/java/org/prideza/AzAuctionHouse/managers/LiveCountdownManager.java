package org.prideza.AzAuctionHouse.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.prideza.AzAuctionHouse.Main;
import org.prideza.AzAuctionHouse.gui.AuctionGUI;

/**
 * Manages live countdown updates for auction GUIs
 */
public class LiveCountdownManager {

    private final Main plugin;
    /**
     * Task and page maps are touched by the timer body, which runTaskTimer runs on the server main
     * thread.
     */
    private final Map<UUID, BukkitTask> playerTasks = new HashMap<>();
    private final Map<UUID, Integer> playerPages = new HashMap<>();

    public LiveCountdownManager(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Start live countdown updates for a player
     * @param player The player
     * @param currentPage The current page being viewed
     */
    public void startCountdown(Player player, int currentPage) {
        // Any running countdown is replaced, so there is at most one task per player.
        UUID playerId = player.getUniqueId();

        // Stop existing task if any
        stopCountdown(player);

        // Store current page
        playerPages.put(playerId, currentPage);

        // Start new task that updates every second
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Checked every run, so tasks of players who left are cancelled.
            if (!player.isOnline()) {
                stopCountdown(player);
                return;
            }

            // Check if player still has auction GUI open
            String title = player.getOpenInventory().getTitle();
            // Closing the GUI or opening any inventory whose title lacks these texts ends the
            // countdown.
            if (!isAuctionGUI(title)) {
                stopCountdown(player);
                return;
            }

            // Update the GUI
            try {
                // Read on every run, so updatePage takes effect at the next refresh.
                int page = playerPages.getOrDefault(playerId, 0);
                String searchTitle = plugin.getGUIConfigManager().getMessage("AuctionGUI", "titles.search", "§8sᴇᴀʀᴄʜ ʀᴇsᴜʟᴛs");
                // The text before {page} is used as a prefix. A title without {page} is matched in
                // full.
                AuctionGUI auctionGUI = title.startsWith(searchTitle.split("\\{page\\}")[0])
                    ? new AuctionGUI(plugin, page, plugin.getAuctionManager().getSearchResults(playerId))
                    : new AuctionGUI(plugin, page, player);
                // A fresh GUI is opened each second so remaining times stay current.
                auctionGUI.open(player);
            } catch (Exception e) {
                plugin.getLogger().warning("Error updating live countdown for player " + player.getName() + ": " + e.getMessage());
                stopCountdown(player);
            }
        }, 20L, 20L); // Run every second (20 ticks)

        // The first run is 20 ticks away, so this entry exists before the task first checks it.
        playerTasks.put(playerId, task);
    }

    /**
     * Stop live countdown updates for a player
     * @param player The player
     */
    public void stopCountdown(Player player) {
        UUID playerId = player.getUniqueId();

        BukkitTask task = playerTasks.remove(playerId);
        if (task != null) {
            task.cancel();
        }

        playerPages.remove(playerId);
    }

    /**
     * Update the page for a player
     * @param player The player
     * @param newPage The new page number
     */
    public void updatePage(Player player, int newPage) {
        UUID playerId = player.getUniqueId();

        // Ignored without an active countdown, so a page is never stored without a task.
        if (playerTasks.containsKey(playerId)) {
            playerPages.put(playerId, newPage);
        }
    }

    /**
     * Check if the inventory title indicates an auction GUI
     * @param title The inventory title
     * @return True if it's an auction GUI
     */
    private boolean isAuctionGUI(String title) {
        // Check for both normal and small caps titles
        return title.contains("ᴀᴜᴄᴛɪᴏɴ ʜᴏᴜsᴇ") ||
               title.contains("sᴇᴀʀᴄʜ ʀᴇsᴜʟᴛs") ||
               // Also check for the regular text versions in case of plain text
               title.contains("auction house") ||
               title.contains("search results");
    }

    /**
     * Stop all countdown tasks
     */
    public void stopAllCountdowns() {
        for (BukkitTask task : playerTasks.values()) {
            if (task != null) {
                task.cancel();
            }
        }
        playerTasks.clear();
        playerPages.clear();
    }

    /**
     * Check if a player has an active countdown
     * @param player The player
     * @return True if countdown is active
     */
    public boolean hasActiveCountdown(Player player) {
        return playerTasks.containsKey(player.getUniqueId());
    }
}
