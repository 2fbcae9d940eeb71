// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
