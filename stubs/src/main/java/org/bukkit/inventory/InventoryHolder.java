// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
