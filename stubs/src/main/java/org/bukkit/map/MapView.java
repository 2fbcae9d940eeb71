// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.map;

public interface MapView {
    int getId();
}
