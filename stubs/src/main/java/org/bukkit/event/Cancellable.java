// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
