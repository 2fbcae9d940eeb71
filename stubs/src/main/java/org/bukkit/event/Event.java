// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.event;

/** Something that happened on the server, passed to the listeners' @EventHandler methods. */
public abstract class Event {
    private final boolean async;

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
