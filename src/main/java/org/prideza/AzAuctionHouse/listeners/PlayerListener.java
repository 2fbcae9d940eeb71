package org.prideza.AzAuctionHouse.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.prideza.AzAuctionHouse.Main;
import org.prideza.AzAuctionHouse.util.DatabaseManager;

/**
 * Listener for player events related to the Auction House
 */
public class PlayerListener implements Listener {

    /**
     * Not read anywhere in this class; only the database manager is used.
     */
    private final Main plugin;
    private final DatabaseManager databaseManager;

    public PlayerListener(Main plugin) {
        this.plugin = plugin;
        this.databaseManager = plugin.getDatabaseManager();
    }

    /**
     * Handle player join to update the stored player name
     *
     * @param event The join event
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // The UUID stays the same across name changes, so each join stores the name the player
        // currently has.
        Player player = event.getPlayer();

        // Update player name in database
        databaseManager.updatePlayerName(player.getUniqueId(), player.getName());
    }
}
