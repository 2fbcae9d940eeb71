// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.event;

/** Something that happened on the server, passed to the listeners' @EventHandler methods. */
public abstract class Event {
    public Event() {
    }

    /** isAsync: fired off the main thread (nothing here reads it) */
    public Event(boolean isAsync) {
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
