package com.selnebex.alonsoleagues.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * Called when a player's league changes. The new league is null when the player is reset to the
 * base league.
 */
public class PlayerLeagueChangeEvent extends PlayerEvent {
    /**
     * Bukkit reaches handlers through the static getHandlerList, so one list serves every instance
     * and both accessors return it.
     */
    private static final HandlerList handlers = new HandlerList();
    private String oldLeague, newLeague;
    private boolean rankUp;

    public PlayerLeagueChangeEvent(Player player, String oldLeague, String newLeague, boolean rankUp) {
        super(player);
        this.oldLeague = oldLeague;
        this.newLeague = newLeague;
        this.rankUp = rankUp;
    }

    public String getOldLeague() {
        return oldLeague;
    }

    public String getNewLeague() {
        return newLeague;
    }

    /**
     * This is whatever the caller passed. Nothing here compares the old and new leagues.
     */
    public boolean isRankUp() {
        return rankUp;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
