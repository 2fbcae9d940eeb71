// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.command;

import org.bukkit.permissions.Permissible;

public interface CommandSender extends Permissible {
    void sendMessage(String message);

    String getName();
}
