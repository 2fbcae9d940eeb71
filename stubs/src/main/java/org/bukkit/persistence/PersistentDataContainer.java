// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

/** Custom values stored on an item's meta, kept as their primitive form. */
public interface PersistentDataContainer {
    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    /** Whether a value is stored under the key with the type's primitive type. */
    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);

    /** The value under the key, or null. */
    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);

    boolean isEmpty();

    PersistentDataAdapterContext getAdapterContext();
}
