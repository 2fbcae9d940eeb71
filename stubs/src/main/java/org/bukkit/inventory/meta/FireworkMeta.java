// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.inventory.meta;

public interface FireworkMeta extends ItemMeta {
    int getPower();

    void setPower(int power);

    boolean hasEffects();
}
