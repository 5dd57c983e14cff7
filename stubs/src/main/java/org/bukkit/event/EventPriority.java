// Stand-in for the Bukkit API (org.bukkit.event.EventPriority), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package org.bukkit.event;

/** Handlers run in this order, LOWEST first; MONITOR last, to observe the outcome. */
public enum EventPriority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR
}
