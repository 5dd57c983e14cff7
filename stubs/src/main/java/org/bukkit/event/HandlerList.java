// Stand-in for the Bukkit API (org.bukkit.event.HandlerList), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/** The handlers of one event class, by priority. Every HandlerList created is remembered. */
public class HandlerList {
    private static final List<HandlerList> ALL = new ArrayList<>();

    private final Map<EventPriority, List<RegisteredListener>> byPriority = new EnumMap<>(EventPriority.class);

    public HandlerList() {
        for (EventPriority priority : EventPriority.values()) {
            byPriority.put(priority, new ArrayList<>());
        }
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    public synchronized void register(RegisteredListener listener) {
        // A repeat registration is added twice; Bukkit throws IllegalStateException.
        byPriority.get(listener.getPriority()).add(listener);
    }

    public synchronized void unregister(Listener listener) {
        for (List<RegisteredListener> list : byPriority.values()) {
            list.removeIf(registered -> registered.getListener() == listener);
        }
    }

    public synchronized void unregister(Plugin plugin) {
        for (List<RegisteredListener> list : byPriority.values()) {
            list.removeIf(registered -> registered.getPlugin() == plugin);
        }
    }

    /** The handlers in the order they run: LOWEST to MONITOR, in registration order within one priority. */
    public synchronized RegisteredListener[] getRegisteredListeners() {
        List<RegisteredListener> all = new ArrayList<>();
        for (List<RegisteredListener> list : byPriority.values()) {
            all.addAll(list);
        }
        return all.toArray(new RegisteredListener[0]);
    }

    /** Removes the plug-in's handlers from every HandlerList. */
    public static void unregisterAll(Plugin plugin) {
        synchronized (ALL) {
            for (HandlerList list : ALL) {
                list.unregister(plugin);
            }
        }
    }
}
