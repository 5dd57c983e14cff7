// Stand-in for the Bukkit API (org.bukkit.command.TabCompleter), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    /** The suggestions for the last argument, or null for none of its own. */
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
