// Stand-in for the Bukkit API (org.bukkit.command.CommandMap), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package org.bukkit.command;

public interface CommandMap {
    /**
     * Registers the command under its name, its aliases and fallbackPrefix:name, all lower-cased.
     * Returns false when the plain name was already taken (the command is then reachable as
     * fallbackPrefix:name only).
     */
    boolean register(String fallbackPrefix, Command command);

    /** The command registered under this label (any case), or null. */
    Command getCommand(String name);
}
