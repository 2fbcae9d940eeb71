// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.inventory.meta;

public interface BannerMeta extends ItemMeta {
    int numberOfPatterns();
}
