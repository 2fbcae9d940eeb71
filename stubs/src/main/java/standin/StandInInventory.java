// Stand-in server (stubs/): a chest-like inventory.
package standin;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** Slots holding copies of the stacks put in; getItem gives the stack itself (changes to it show). */
class StandInInventory implements Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            if (stacks[i] == null) {
                throw new IllegalArgumentException("ItemStack cannot be null");
            }
            ItemStack item = stacks[i].clone();
            while (true) {
                int partial = firstPartial(item);
                if (partial == -1) {
                    int free = firstEmpty();
                    if (free == -1) {
                        leftover.put(i, item);
                        break;
                    }
                    // A stack is split only by the item's own maximum stack size: this stub has no
                    // inventory-wide maximum, unlike Bukkit's Inventory with its getMaxStackSize,
                    // so nothing here caps a slot below the item's limit.
                    if (item.getAmount() > item.getMaxStackSize()) {
                        ItemStack stack = item.clone();
                        stack.setAmount(item.getMaxStackSize());
                        setItem(free, stack);
                        item.setAmount(item.getAmount() - item.getMaxStackSize());
                    } else {
                        setItem(free, item);
                        break;
                    }
                } else {
                    ItemStack partialItem = items[partial];
                    int total = item.getAmount() + partialItem.getAmount();
                    int max = partialItem.getMaxStackSize();
                    if (total <= max) {
                        partialItem.setAmount(total);
                        break;
                    }
                    partialItem.setAmount(max);
                    item.setAmount(total - max);
                }
            }
        }
        return leftover;
    }

    private int firstPartial(ItemStack item) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].getAmount() < items[i].getMaxStackSize() && items[i].isSimilar(item)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public ItemStack[] getContents() {
        return items.clone();
    }

    @Override
    public void clear() {
        java.util.Arrays.fill(items, null);
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }
}
