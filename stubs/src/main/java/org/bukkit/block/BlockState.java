// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.block;

/** The state of a block (here: a snapshot carried by an item's meta). */
public interface BlockState {
}
