// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public interface ShulkerBox extends BlockState {
    /** The box's 27 slots. */
    Inventory getInventory();
}
