// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.event.server;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** A command typed on the console (without the slash), before it runs. */
public class ServerCommandEvent extends Event implements Cancellable {
    private final CommandSender sender;
    private String command;
    private boolean cancel;

    public ServerCommandEvent(CommandSender sender, String command) {
        this.sender = sender;
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
