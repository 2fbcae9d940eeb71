// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();

    /** The stack in the slot (changes to it show in the inventory), or null when empty. */
    ItemStack getItem(int index);

    /** Puts a copy of the stack in the slot; null or AIR empties it. */
    void setItem(int index, ItemStack item);

    /** Adds the stacks, topping up similar stacks first; returns what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /** The first empty slot, or -1. */
    int firstEmpty();

    ItemStack[] getContents();

    void clear();

    InventoryHolder getHolder();
}
