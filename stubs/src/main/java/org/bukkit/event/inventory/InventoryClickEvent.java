// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * A click on a slot of a view. Raw slots count the top inventory first, then the player's own
 * (its slots 9-35, then the hotbar 0-8), as a server numbers them.
 */
public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final int rawSlot;
    private final ClickType click;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public HumanEntity getWhoClicked() {
        return transaction.getPlayer();
    }

    /** The slot of the view: the top inventory's slots first, then the player's own. */
    public int getRawSlot() {
        return rawSlot;
    }

    /** The slot within the inventory clicked (top or bottom). */
    public int getSlot() {
        int topSize = transaction.getTopInventory().getSize();
        if (rawSlot < topSize) {
            return rawSlot;
        }
        int slot = rawSlot - topSize;
        return slot < 27 ? slot + 9 : slot - 27;
    }

    /** The inventory the clicked slot belongs to. */
    public Inventory getClickedInventory() {
        return rawSlot < transaction.getTopInventory().getSize() ? transaction.getTopInventory()
                : transaction.getBottomInventory();
    }

    /** The stack in the clicked slot, or null when it is empty. */
    public ItemStack getCurrentItem() {
        return getClickedInventory().getItem(getSlot());
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isLeftClick() {
        return click.isLeftClick();
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
