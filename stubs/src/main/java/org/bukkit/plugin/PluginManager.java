// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    /** Registers the listener's @EventHandler methods. */
    void registerEvents(Listener listener, Plugin plugin);

    /** Passes the event to every handler whose parameter type accepts it. */
    void callEvent(Event event);

    /** Calls the plug-in's onDisable, cancels its tasks and unregisters its listeners and services. */
    void disablePlugin(Plugin plugin);

    boolean isPluginEnabled(String name);

    Plugin getPlugin(String name);
}
