// Stand-in for the Bukkit API (org.bukkit.command.ConsoleCommandSender), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
