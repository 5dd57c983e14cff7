/*
 * Keeps per-player league data in the plugin's data map in step with the database across joins and
 * quits. A join schedules loadPlayer off the main thread. loadPlayer reads the player's row by
 * UUID, or inserts a new row through registerPlayer when none exists, and hands the resulting
 * PlayerData to the main thread to be put in the map. A quit removes the map entry at once and, if
 * the data was modified, writes it back asynchronously. The save methods run UPDATE statements
 * keyed by UUID and then call markUpdated. A failed load or registration can kick the player when
 * the Kick-on-fail option is on.
 */
package com.selnebex.alonsoleagues.listeners;

import com.selnebex.alonsoleagues.AlonsoLeagues;
import com.selnebex.alonsoleagues.api.events.PlayerRegisterEvent;
import com.selnebex.alonsoleagues.others.PlayerData;
import com.selnebex.alonsoleagues.utils.LocalUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ConnectionListener implements Listener {

    private AlonsoLeagues plugin;

    /**
     * Read from Messages.Kick-on-fail.Enabled, with true as the default when the key is missing;
     * decides whether a failed load or registration kicks the player.
     */
    private boolean kickOnFail;

    public ConnectionListener(AlonsoLeagues plugin) {
        this.plugin = plugin;
        // Registers itself as a listener during construction, so each instance built adds its own
        // join and quit handlers.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);

        reloadMessages();
    }

    /**
     * Refreshes only the kick flag; the kick reason itself is read from plugin.messages at the
     * moment of the kick.
     */
    public void reloadMessages() {
        kickOnFail = plugin.getFiles().getConfig().get().getBoolean("Messages.Kick-on-fail.Enabled", true);
    }

    /**
     * MONITOR runs after the handlers of every other priority for the join, and the database read
     * is moved off the main server thread.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent e) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // The task may start after the player has already left, and in that case nothing is
            // loaded.
            if (e.getPlayer().isOnline()) loadPlayer(e.getPlayer());
        });
    }

    /**
     * LOWEST runs first among quit handlers, so the entry is gone from the data map before
     * handlers at higher priorities see the quit.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onQuit(PlayerQuitEvent e) {
        if (plugin.getDataMap().containsKey(e.getPlayer().getUniqueId())) {
            //Save modified data asynchronously and unload the player.
            PlayerData playerData = plugin.getDataMap().get(e.getPlayer().getUniqueId());
            if (playerData.isModified()) {
                // The lambda captures the PlayerData object itself, so removing the map entry on
                // the next line does not cancel the save.
                Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> savePlayer(playerData));
            }
            plugin.getDataMap().remove(e.getPlayer().getUniqueId());
        }
    }

    /**
     * Runs blocking SQL and is called from the async task in onJoin; everything that touches the
     * data map or kicks the player is scheduled back onto the main thread with runTask.
     */
    public void loadPlayer(Player player) {
        try (PreparedStatement preparedStatement = plugin.getDatabase().getConnection(false).prepareStatement("SELECT * FROM " + plugin.getDatabase().getTable() + " WHERE uuid=?")) {
            preparedStatement.setString(1, player.getUniqueId().toString());
            ResultSet resultSet = preparedStatement.executeQuery();
            // A row for this UUID means a returning player; no row means a first join, and the
            // player is registered instead.
            if (resultSet.next()) {
                String playername = resultSet.getString("playername");
                int points = resultSet.getInt("points");
                int pendingPoints = resultSet.getInt("pending_points");
                String lastLeague = resultSet.getString("last_league");

                // A null last_league column falls back to the identifier of the plugin's
                // noRankedLeagueData, so PlayerData is always given a league identifier.
                PlayerData playerData = new PlayerData(plugin, playername, player.getUniqueId(), player, points, pendingPoints, lastLeague==null?plugin.noRankedLeagueData.getLeagueIdentifier():lastLeague);
                // Added on the main thread, where quits happen, so a player who left during the
                // load leaves no entry behind.
                Bukkit.getScheduler().runTask(plugin, () -> { if (player.isOnline()) plugin.getDataMap().put(player.getUniqueId(), playerData); });
                if (plugin.debugEnabled)
                    LocalUtils.logp("&aSuccessfully loaded player '" + player.getName() + "' from database!");
            } else {
                // registerPlayer runs inside this try block, but it catches its own SQLException,
                // so its failures are not logged a second time here.
                registerPlayer(player);
            }
        } catch (SQLException e) {
            LocalUtils.logp("&cCouldn't load player '" + player.getName() + "' from database!");

            // kickPlayer is scheduled on the main thread because Bukkit API calls are not meant
            // for async threads; {PLAYER} and {UUID} in the reason become the name and UUID, and
            // PlaceholderAPI placeholders are filled when it is available.
            if (kickOnFail) {
                if (plugin.getPluginUtils().isPlaceholderApiSupported())
                    Bukkit.getScheduler().runTask(plugin, () -> player.kickPlayer(PlaceholderAPI.setPlaceholders(player,plugin.messages.kickOnFailReason.replace("{PLAYER}", player.getName()).replace("{UUID}", player.getUniqueId().toString()))));
                else
                    Bukkit.getScheduler().runTask(plugin, () -> player.kickPlayer(plugin.messages.kickOnFailReason.replace("{PLAYER}", player.getName()).replace("{UUID}", player.getUniqueId().toString())));
            }

            e.printStackTrace();
        }
    }

    private void registerPlayer(Player player) {
        // Only playername and uuid are inserted; the other columns take the table's defaults, and
        // the in-memory PlayerData is built from the Player alone.
        try (PreparedStatement preparedStatement = plugin.getDatabase().getConnection(false).prepareStatement("INSERT INTO " + plugin.getDatabase().getTable() + " (playername,uuid) VALUES (?,?)")) {
            preparedStatement.setString(1, player.getName());
            preparedStatement.setString(2, player.getUniqueId().toString());
            preparedStatement.execute(); //Throws SQLException

            // Same online check as in loadPlayer, so a player who quit during the insert gets no
            // map entry.
            Bukkit.getScheduler().runTask(plugin, () -> { if (player.isOnline()) plugin.getDataMap().put(player.getUniqueId(), new PlayerData(plugin, player)); });
            if (plugin.debugEnabled)
                LocalUtils.logp("&aSuccessfully registered player '" + player.getName() + "' in database!");

            PlayerRegisterEvent playerRegisterEvent = new PlayerRegisterEvent(player);
            // The registration event is fired on the main thread, and only after the insert
            // succeeded.
            Bukkit.getScheduler().runTask(plugin, () -> plugin.getServer().getPluginManager().callEvent(playerRegisterEvent));
        } catch (SQLException e) {
            LocalUtils.logp("&cCouldn't register player '" + player.getName() + "' in database!");

            if (kickOnFail) {
                if (plugin.getPluginUtils().isPlaceholderApiSupported())
                    Bukkit.getScheduler().runTask(plugin, () -> player.kickPlayer(PlaceholderAPI.setPlaceholders(player,plugin.messages.kickOnFailReason).replace("{PLAYER}", player.getName()).replace("{UUID}", player.getUniqueId().toString())));
                else
                    Bukkit.getScheduler().runTask(plugin, () -> player.kickPlayer(plugin.messages.kickOnFailReason.replace("{PLAYER}", player.getName()).replace("{UUID}", player.getUniqueId().toString())));
            }

            e.printStackTrace();
        }
    }

    /**
     * Writes 0 for both points and pending_points whatever playerData holds, while keeping the
     * current name and league; runs on the calling thread.
     */
    public void saveResetPlayer(PlayerData playerData) {
        try (PreparedStatement preparedStatement = plugin.getDatabase().getConnection(false).prepareStatement("UPDATE " + plugin.getDatabase().getTable() + " SET playername=?,points=?,last_league=?,pending_points=? WHERE uuid=?")) {
            preparedStatement.setString(1, playerData.getPlayer().getName());
            preparedStatement.setInt(2, 0);
            preparedStatement.setString(3, playerData.getLeague());
            preparedStatement.setInt(4, 0);
            preparedStatement.setString(5, playerData.getPlayer().getUniqueId().toString());
            preparedStatement.executeUpdate();
            playerData.markUpdated();
            LocalUtils.logp("&aSuccessfully saved player '" + playerData.getPlayer().getName() + "' in database!");
        } catch (SQLException e) {
            LocalUtils.logp("&cCouldn't save player '" + playerData.getPlayer().getName() + "' in database!");
            e.printStackTrace();
        }
    }

    /**
     * Writes name, points and league for the player's UUID on the calling thread; pending_points
     * keeps its stored value. onQuit calls this from an async task.
     */
    public void savePlayer(PlayerData playerData) {
        try (PreparedStatement preparedStatement = plugin.getDatabase().getConnection(false).prepareStatement("UPDATE " + plugin.getDatabase().getTable() + " SET playername=?,points=?,last_league=? WHERE uuid=?")) {
            preparedStatement.setString(1, playerData.getPlayer().getName());
            preparedStatement.setInt(2, playerData.getPoints());
            preparedStatement.setString(3, playerData.getLeague());
            preparedStatement.setString(4, playerData.getPlayer().getUniqueId().toString());
            preparedStatement.executeUpdate();
            // markUpdated is reached only when executeUpdate did not throw.
            playerData.markUpdated();
            LocalUtils.logp("&aSuccessfully saved player '" + playerData.getPlayer().getName() + "' in database!");
        } catch (SQLException e) {
            LocalUtils.logp("&cCouldn't save player '" + playerData.getPlayer().getName() + "' in database!");
            e.printStackTrace();
        }
    }

    /**
     * Runs the same UPDATE as savePlayer on the calling thread.
     */
    public void savePlayerAuto(PlayerData playerData) {
        try (PreparedStatement preparedStatement = plugin.getDatabase().getConnection(false).prepareStatement("UPDATE " + plugin.getDatabase().getTable() + " SET playername=?,points=?,last_league=? WHERE uuid=?")) {
            preparedStatement.setString(1, playerData.getPlayer().getName());
            preparedStatement.setInt(2, playerData.getPoints());
            preparedStatement.setString(3, playerData.getLeague());
            preparedStatement.setString(4, playerData.getPlayer().getUniqueId().toString());
            preparedStatement.executeUpdate();
            playerData.markUpdated();
            LocalUtils.logp("&aSuccessfully saved player '" + playerData.getPlayer().getName() + "' in database!");
        } catch (SQLException e) {
            LocalUtils.logp("&cCouldn't save player '" + playerData.getPlayer().getName() + "' in database!");
            e.printStackTrace();
        }
    }

    /**
     * Runs the same UPDATE as savePlayer but schedules it on an async task and returns at once, so
     * the write may finish after the caller has moved on.
     */
    public void savePlayerAsync(PlayerData playerData) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try (PreparedStatement preparedStatement = plugin.getDatabase().getConnection(false).prepareStatement("UPDATE " + plugin.getDatabase().getTable() + " SET playername=?,points=?,last_league=? WHERE uuid=?")) {
                preparedStatement.setString(1, playerData.getPlayer().getName());
                preparedStatement.setInt(2, playerData.getPoints());
                preparedStatement.setString(3, playerData.getLeague());
                preparedStatement.setString(4, playerData.getPlayer().getUniqueId().toString());
                preparedStatement.executeUpdate();
                playerData.markUpdated();
                LocalUtils.logp("&aSuccessfully saved player '" + playerData.getPlayer().getName() + "' in database!");
            } catch (SQLException e) {
                LocalUtils.logp("&cCouldn't save player '" + playerData.getPlayer().getName() + "' in database!");
                e.printStackTrace();
            }
        });
    }

}
