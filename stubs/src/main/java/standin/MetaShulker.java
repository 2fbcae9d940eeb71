// Stand-in server (stubs/): the meta of shulker box items, carrying the box's contents.
package standin;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.ShulkerBox;
import org.bukkit.configuration.serialization.SerializableAs;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;

/** A shulker box item's meta: getBlockState gives a snapshot ShulkerBox; setBlockState stores its contents. */
@SerializableAs("ItemMeta")
public class MetaShulker extends MetaItem implements BlockStateMeta {
    static final int SIZE = 27;

    private final Material blockMaterial;
    /** null while the box is empty. */
    private ItemStack[] contents;

    MetaShulker(Material blockMaterial) {
        this.blockMaterial = blockMaterial;
    }

    @Override
    void copyFrom(MetaItem source) {
        super.copyFrom(source);
        contents = source instanceof MetaShulker shulker ? copy(shulker.contents) : null;
    }

    private static ItemStack[] copy(ItemStack[] items) {
        if (items == null) {
            return null;
        }
        ItemStack[] result = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            result[i] = items[i] == null ? null : items[i].clone();
        }
        return result;
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && contents == null;
    }

    @Override
    public boolean hasBlockState() {
        return contents != null;
    }

    @Override
    public BlockState getBlockState() {
        return new ShulkerBoxState(contents);
    }

    @Override
    public void setBlockState(BlockState blockState) {
        if (!(blockState instanceof ShulkerBox box)) {
            throw new IllegalArgumentException("Invalid blockState for " + blockMaterial);
        }
        ItemStack[] items = copy(box.getInventory().getContents());
        contents = Arrays.stream(items).allMatch(Objects::isNull) ? null : items;
    }

    @Override
    public MetaShulker clone() {
        return (MetaShulker) super.clone();
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> result = super.serialize();
        result.put("blockMaterial", blockMaterial.name());
        if (contents != null) {
            Map<String, Object> items = new LinkedHashMap<>();
            for (int i = 0; i < contents.length; i++) {
                if (contents[i] != null) {
                    items.put(String.valueOf(i), contents[i]);
                }
            }
            result.put("contents", items);
        }
        return result;
    }

    @Override
    void load(Map<String, Object> args) {
        super.load(args);
        if (args.get("contents") instanceof Map<?, ?> items) {
            ItemStack[] loaded = new ItemStack[SIZE];
            for (Map.Entry<?, ?> entry : items.entrySet()) {
                int slot = Integer.parseInt(entry.getKey().toString());
                if (slot >= 0 && slot < SIZE && entry.getValue() instanceof ItemStack item) {
                    loaded[slot] = item;
                }
            }
            contents = loaded;
        }
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Arrays.equals(contents, ((MetaShulker) obj).contents);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Arrays.hashCode(contents);
    }
}
