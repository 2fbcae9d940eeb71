// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.inventory;

/** A player's 36 slots; the held slot is the main hand. */
public interface PlayerInventory extends Inventory {
    /** The stack in the main hand, an AIR stack when the hand is empty. */
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    int getHeldItemSlot();
}
