// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** What a player has open: the top inventory (a chest screen, or their crafting grid) over their own. */
public interface InventoryView {
    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    String getTitle();
}
