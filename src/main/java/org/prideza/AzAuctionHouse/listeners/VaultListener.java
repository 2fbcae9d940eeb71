/*
 * A Bukkit listener that stores the plugin instance passed to its constructor and declares no
 * event handler methods.
 */
package org.prideza.AzAuctionHouse.listeners;

import org.bukkit.event.Listener;
import org.prideza.AzAuctionHouse.Main;

/**
 * Listener for Vault-related events
 */
public class VaultListener implements Listener {

    private final Main plugin;

    public VaultListener(Main plugin) {
        this.plugin = plugin;
    }
}
