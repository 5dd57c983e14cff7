// Stand-in for a Bukkit server's player (implements org.bukkit.entity.Player), written for this project's tests and local runs.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * A player on the stand-in server (a new object on every join). Everything that reaches the
 * player is kept in received() and printed: a message as it is ("[Steve] text" on the output),
 * the others tagged: "[title] title | subtitle", "[sound] NAME", "[kicked] reason".
 */
public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final Location location;
    private final List<String> received = new ArrayList<>();
    private volatile boolean online = true;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.uuid = offlineUuid(name);
        this.location = new Location(server.getWorld(), 0.5, 64, 0.5);
    }

    /** The UUID an offline-mode server gives this name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private void receive(String tag, String text) {
        synchronized (received) {
            received.add(tag == null ? text : "[" + tag + "] " + text);
        }
        System.out.println("[" + name + (tag == null ? "" : " " + tag) + "] " + ChatColor.stripColor(text));
    }

    /** Everything received so far, raw (with § codes); see the class comment for the form. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void clearReceived() {
        synchronized (received) {
            received.clear();
        }
    }

    void setOffline() {
        online = false;
    }

    @Override
    public void sendMessage(String message) {
        receive(null, message);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    /** Ops hold every permission; others only registered ones whose default is TRUE or NOT_OP. */
    @Override
    public boolean hasPermission(String permission) {
        return server.hasPermission(this, permission);
    }

    @Override
    public boolean isOp() {
        return server.isOp(name);
    }

    @Override
    public void setOp(boolean value) {
        server.setOp(name, value);
    }

    /** Records and prints the kick, then the player quits (PlayerQuitEvent). Main thread only, as in Spigot. */
    @Override
    public void kickPlayer(String message) {
        if (!server.isPrimaryThread()) {
            throw new IllegalStateException("Asynchronous player kick!");
        }
        receive("kicked", message);
        if (online) {
            server.quit(this);
        }
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Only the sound name is kept; the location, volume and pitch are ignored.
        receive("sound", String.valueOf(sound));
    }

    @Override
    public Location getLocation() {
        // The same object on every call, fixed at join; Bukkit returns a new copy each time, so
        // changes made to it stick here.
        return location;
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        receive("title", (title == null ? "" : title) + " | " + (subtitle == null ? "" : subtitle));
    }

    @Override
    public String toString() {
        return "StandInPlayer{name=" + name + "}";
    }
}
