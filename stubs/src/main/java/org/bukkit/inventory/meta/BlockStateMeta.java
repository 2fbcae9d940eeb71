// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.inventory.meta;

import org.bukkit.block.BlockState;

/** The meta of an item that is a block with a state, such as a shulker box. */
public interface BlockStateMeta extends ItemMeta {
    boolean hasBlockState();

    /** A snapshot of the block's state; changes need setBlockState. */
    BlockState getBlockState();

    void setBlockState(BlockState blockState);
}
