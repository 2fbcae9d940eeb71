// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.event;

/** A class whose @EventHandler methods PluginManager.registerEvents registers. */
public interface Listener {
}
