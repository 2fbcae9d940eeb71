// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.permissions;

public interface ServerOperator {
    boolean isOp();

    void setOp(boolean value);
}
