// Stand-in for the Bukkit API (org.bukkit.plugin.PluginManager), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;

public interface PluginManager {
    /** The plug-in with exactly this name, enabled or not; null when none. */
    Plugin getPlugin(String name);

    Plugin[] getPlugins();

    boolean isPluginEnabled(String name);

    /** Registers the listener's @EventHandler methods for the plug-in, which must be enabled. */
    void registerEvents(Listener listener, Plugin plugin);

    /**
     * Runs the event's handlers, LOWEST to MONITOR. A synchronous event may only be called on
     * the main thread (IllegalStateException otherwise).
     */
    void callEvent(Event event);

    /** Disables the plug-in (onDisable), cancels its tasks and removes its listeners. */
    void disablePlugin(Plugin plugin);

    /** IllegalArgumentException when a permission with that name is already there. */
    void addPermission(Permission permission);

    Permission getPermission(String name);
}
