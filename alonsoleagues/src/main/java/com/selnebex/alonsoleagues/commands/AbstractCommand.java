/*
 * Registers a subclass's command with the server at run time and routes calls back into the
 * subclass. register wraps the subclass in an anonymous Command whose execute and tabComplete call
 * the subclass's onCommand and onTabComplete. It then reaches the server's private commandMap
 * field by reflection and adds the command, using the command's own name as the fallback prefix.
 * onlinePlayers is a helper a subclass can return from onTabComplete to complete player names.
 */
package com.selnebex.alonsoleagues.commands;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * A command registered at run time in the server's command map, so it needs no entry in
 * plugin.yml and takes its aliases from config.yml.
 */
public abstract class AbstractCommand implements CommandExecutor, TabCompleter {

    private String command, usage, description;
    private List<String> aliases;

    public AbstractCommand(String command, String usage, String description, List<String> aliases) {
        this.command = command;
        this.usage = usage;
        this.description = description;
        this.aliases = aliases;
    }

    public void register() {
        Command registered = new Command(command, description, usage, aliases) {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                // Passes this anonymous Command as the command argument, so onCommand receives the
                // object that was registered.
                return onCommand(sender, this, label, args);
            }

            @Override
            public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
                List<String> completions = onTabComplete(sender, this, alias, args);
                // A null from onTabComplete means the subclass offers nothing, so Command's
                // default completion is used instead.
                return completions == null ? super.tabComplete(sender, alias, args) : completions;
            }
        };
        try {
            // getDeclaredField finds only fields declared on the server's own runtime class, not
            // inherited ones. When the field is absent, the NoSuchFieldException is caught below
            // and the command stays unregistered.
            Field commandMapField = Bukkit.getServer().getClass().getDeclaredField("commandMap");
            commandMapField.setAccessible(true);
            ((CommandMap) commandMapField.get(Bukkit.getServer())).register(command, registered);
        } catch(ReflectiveOperationException e) {
            // Failure only prints the stack trace, and register returns normally without the
            // command being available.
            e.printStackTrace();
        }
    }

    /**
     * Online players whose name starts with the last argument, ignoring case.
     */
    public List<String> onlinePlayers(CommandSender sender, String[] args) {
        // With no arguments the prefix is empty, so every online player matches; with "st", Steve
        // matches because both sides are lower-cased.
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
        List<String> names = new ArrayList<>();
        for(Player player : Bukkit.getOnlinePlayers()) {
            if(player.getName().toLowerCase().startsWith(last)) names.add(player.getName());
        }
        return names;
    }
}
