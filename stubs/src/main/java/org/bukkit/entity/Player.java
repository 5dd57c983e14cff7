// Stand-in for the Bukkit API (org.bukkit.entity.Player), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    UUID getUniqueId();

    String getDisplayName();

    boolean isOnline();

    /** Disconnects the player with this reason. */
    void kickPlayer(String message);

    void playSound(Location location, Sound sound, float volume, float pitch);

    Location getLocation();

    /** Fade-in, stay and fade-out are in ticks. */
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void setOp(boolean value);

    /** Spigot's extra player methods: none here (the plug-in only looks one up by reflection). */
    class Spigot {
    }
}
