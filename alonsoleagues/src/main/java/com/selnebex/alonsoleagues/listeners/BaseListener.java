/*
 * Registers itself as a Bukkit listener on construction and then calls reloadMessages; both
 * reloadMessages and the single annotated method have empty bodies.
 */
package com.selnebex.alonsoleagues.listeners;

import com.selnebex.alonsoleagues.AlonsoLeagues;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class BaseListener implements Listener {

    private AlonsoLeagues plugin;

    public BaseListener(AlonsoLeagues plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);

        reloadMessages();
    }

    public void reloadMessages() {
    }

    @EventHandler
    public void on() {
    }

}
