// Stand-in for the Bukkit API (org.bukkit.event.Listener), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package org.bukkit.event;

/** Marks a class whose @EventHandler methods PluginManager.registerEvents registers. */
public interface Listener {
}
