package com.selnebex.alonsoleagues.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * Called when a player joins for the first time and gets a row in the database.
 */
public class PlayerRegisterEvent extends PlayerEvent {
    /**
     * One list serves every instance. Bukkit finds it through the static getHandlerList, which
     * must return the same list as getHandlers.
     */
    private static final HandlerList handlers = new HandlerList();

    public PlayerRegisterEvent(Player player) {
        super(player);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
