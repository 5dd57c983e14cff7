// Stand-in for the Bukkit API (org.bukkit.command.CommandSender), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String name);

    boolean isOp();
}
