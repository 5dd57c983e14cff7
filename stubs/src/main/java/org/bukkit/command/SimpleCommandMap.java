// Stand-in for the Bukkit API (org.bukkit.command.SimpleCommandMap), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The server's command table: lower-cased labels to commands. */
public class SimpleCommandMap implements CommandMap {
    private final Map<String, Command> knownCommands = new LinkedHashMap<>();

    @Override
    public synchronized boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase().trim();
        String name = command.getName().toLowerCase().trim();
        boolean registered = knownCommands.putIfAbsent(name, command) == null;
        knownCommands.put(prefix + ":" + name, command);
        for (String alias : command.getAliases()) {
            String label = alias.toLowerCase().trim();
            knownCommands.putIfAbsent(label, command);
            knownCommands.putIfAbsent(prefix + ":" + label, command);
        }
        return registered;
    }

    @Override
    public synchronized Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase());
    }

    /**
     * Runs a command line ("label arg1 arg2", without a leading slash) for the sender. Returns
     * false when no command has that label. Exceptions from the command are passed on.
     */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        if (parts.length == 0 || parts[0].isEmpty()) {
            return false;
        }
        // Passed on as typed; Bukkit lower-cases the label first.
        String label = parts[0];
        Command command = getCommand(label);
        if (command == null) {
            return false;
        }
        // Exceptions escape unwrapped; Bukkit wraps them in CommandException.
        command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    /**
     * The completions for a partly typed command line (without a leading slash). With no space
     * yet these are the matching command labels; after it, what the command's tabComplete gives
     * for the arguments, the last of which may be empty. Null when the label is unknown.
     */
    public List<String> tabComplete(CommandSender sender, String cmdLine) {
        int space = cmdLine.indexOf(' ');
        if (space == -1) {
            List<String> labels = new ArrayList<>();
            String typed = cmdLine.toLowerCase();
            synchronized (this) {
                // No permission check and no "/" for players here, unlike Bukkit.
                for (String label : knownCommands.keySet()) {
                    if (label.startsWith(typed)) {
                        labels.add(label);
                    }
                }
            }
            labels.sort(String.CASE_INSENSITIVE_ORDER);
            return labels;
        }
        String label = cmdLine.substring(0, space);
        Command command = getCommand(label);
        if (command == null) {
            return null;
        }
        String[] args = cmdLine.substring(space + 1).split(" ", -1);
        return command.tabComplete(sender, label, args);
    }
}
