// Stand-in for the Bukkit API (org.bukkit.event.Event), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package org.bukkit.event;

/**
 * An event. Each concrete event class has its own HandlerList, returned by getHandlers() and by
 * a static getHandlerList().
 */
public abstract class Event {
    private final boolean async;

    public Event() {
        this(false);
    }

    /** isAsync: the event is fired off the main thread. */
    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    public abstract HandlerList getHandlers();

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public final boolean isAsynchronous() {
        return async;
    }
}
