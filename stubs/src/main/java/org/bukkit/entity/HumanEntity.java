// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends Entity, InventoryHolder {
    String getName();

    @Override
    PlayerInventory getInventory();

    /** Opens the inventory; the one open before is closed first (InventoryCloseEvent). */
    InventoryView openInventory(Inventory inventory);

    /** What is open; never null (the player's own crafting view when nothing is). */
    InventoryView getOpenInventory();

    /** Closes what is open (InventoryCloseEvent). */
    void closeInventory();
}
