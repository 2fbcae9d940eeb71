// Stand-in server (stubs/): a player's own inventory.
package standin;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** 36 slots (0-8 the hotbar); the held slot, 0, is the main hand. */
final class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    private final int heldSlot = 0;

    StandInPlayerInventory(HumanEntity owner) {
        super(owner, 36, "Inventory");
    }

    @Override
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldSlot);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(heldSlot, item);
    }

    @Override
    public int getHeldItemSlot() {
        return heldSlot;
    }
}
