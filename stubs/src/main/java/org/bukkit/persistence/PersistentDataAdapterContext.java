// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.persistence;

public interface PersistentDataAdapterContext {
    PersistentDataContainer newPersistentDataContainer();
}
