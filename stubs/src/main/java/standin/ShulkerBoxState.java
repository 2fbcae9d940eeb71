// Stand-in server (stubs/): a snapshot of a shulker box's state, as an item's meta carries it.
package standin;

import org.bukkit.block.ShulkerBox;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

final class ShulkerBoxState implements ShulkerBox {
    private final StandInInventory inventory = new StandInInventory(null, MetaShulker.SIZE, "Shulker Box");

    ShulkerBoxState(ItemStack[] contents) {
        if (contents != null) {
            for (int i = 0; i < contents.length; i++) {
                inventory.setItem(i, contents[i]);
            }
        }
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
