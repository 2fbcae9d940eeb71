// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
