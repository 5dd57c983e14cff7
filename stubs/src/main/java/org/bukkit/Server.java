// Stand-in for the Bukkit API (org.bukkit.Server), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    String getName();

    String getVersion();

    String getBukkitVersion();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    Collection<? extends Player> getOnlinePlayers();

    /** The online player with exactly this name, else the one whose name matches ignoring case, else null. */
    Player getPlayer(String name);

    ConsoleCommandSender getConsoleSender();
}
