/*
 * Builds the points and league leaderboards once, only when the hook is on, over two maps this
 * manager owns, then keeps those maps filled from the database. A repeating asynchronous task
 * reads the top rows and builds fresh maps off the main thread. It then hands them to a
 * main-thread task that swaps their contents into the shared maps. reloadMessages has to run again
 * for a changed delay or interval to apply.
 */
package com.selnebex.alonsoleagues.others;

import com.selnebex.alonsoleagues.AlonsoLeagues;
import com.selnebex.alonsoleagues.leaderboards.LeagueLeaderboards;
import com.selnebex.alonsoleagues.leaderboards.PointsLeaderboard;
import com.selnebex.alonsoleagues.utils.LocalUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.scheduler.BukkitTask;

/**
 * Feeds the AlonsoLeaderboards points and league leaderboards with the best players in the
 * database, refreshed every leaderboardsInterval seconds after leaderboardsDelay seconds. Does
 * nothing while the hook is off.
 */
public class LeaderboardsManager {

    /**
     * Number of rows read, so positions run from 1 to 10.
     */
    private static final int SIZE = 10;
    private AlonsoLeagues plugin;
    // The leaderboards keep these maps, so they are changed in place, on the main thread.
    private TreeMap<Integer, Map.Entry<String, String>> pointsData = new TreeMap<>(), leagueData = new TreeMap<>();
    /**
     * Kept so a restart can cancel the earlier timer rather than leave two running.
     */
    private BukkitTask updateTask = null;

    public LeaderboardsManager(AlonsoLeagues plugin) {
        this.plugin = plugin;
        // Without the hook, no leaderboards are built and no task starts.
        if(!plugin.alonsoLeaderboardHook) return;
        FileConfiguration config = plugin.getFiles().getConfig().get();
        new PointsLeaderboard(plugin, pointsData, LocalUtils.colorize(config.getStringList("Messages.Leaderboards.Points.Lines")),
                LocalUtils.colorize(config.getStringList("Messages.Leaderboards.Points.Empty-lines")), text(config, "Points.Entry"),
                text(config, "Points.No-data"), text(config, "Points.No-name"), text(config, "Points.No-score"));
        new LeagueLeaderboards(plugin, leagueData, LocalUtils.colorize(config.getStringList("Messages.Leaderboards.League.Lines")),
                LocalUtils.colorize(config.getStringList("Messages.Leaderboards.League.Empty-lines")), text(config, "League.Entry"),
                text(config, "League.No-data"), text(config, "League.No-name"), text(config, "League.No-score"));
        reloadMessages();
    }

    private String text(FileConfiguration config, String path) {
        // A missing key gives an empty string rather than null.
        return LocalUtils.colorize(config.getString("Messages.Leaderboards."+path, ""));
    }

    /**
     * Restarts the refresh with the delay and interval read on the last reload.
     */
    public void reloadMessages() {
        if(!plugin.alonsoLeaderboardHook) return;
        if(updateTask != null) updateTask.cancel();
        // Bukkit ticks are 1/20 of a second, so seconds are multiplied by 20; a delay of 0 and an
        // interval of 5 run at once and then every 100 ticks.
        updateTask = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, this::update, plugin.leaderboardsDelay*20L, plugin.leaderboardsInterval*20L);
    }

    private void update() {
        TreeMap<Integer, Map.Entry<String, String>> newPointsData = new TreeMap<>(), newLeagueData = new TreeMap<>();
        try {
            Connection connection = plugin.getDatabase().getConnection(false);
            // Descending order plus LIMIT gives the SIZE players with the most points. Ties have
            // no stated order.
            try(PreparedStatement statement = connection.prepareStatement("SELECT playername, points, last_league FROM "+plugin.getDatabase().getTable()+" ORDER BY points DESC LIMIT ?")) {
                statement.setInt(1, SIZE);
                ResultSet results = statement.executeQuery();
                while(results.next()) {
                    // Positions are 1-based in row order, so the first row is position 1, the next
                    // 2, and so on.
                    int position = newPointsData.size() + 1;
                    String playername = results.getString("playername");
                    // A last_league with no entry in the map falls back to noRankedLeagueData, so
                    // every row gets a league name.
                    LeagueData league = plugin.getRanksLeagueDataMap().getOrDefault(results.getString("last_league"), plugin.noRankedLeagueData);
                    newPointsData.put(position, new AbstractMap.SimpleEntry<>(playername, String.valueOf(results.getInt("points"))));
                    newLeagueData.put(position, new AbstractMap.SimpleEntry<>(playername, league.getLeagueName()));
                }
            } finally {
                // Only a pooled connection is closed here, which hands it back to the pool; a
                // single connection stays open.
                if(plugin.hikariCPEnabled) connection.close();
            }
        } catch(SQLException e) {
            LocalUtils.loge("Couldn't load the leaderboards from database: "+e.getMessage());
            // On failure the swap below is skipped, so the leaderboards keep their previous data.
            return;
        }
        // The shared maps are changed only on the main thread. clear followed by putAll keeps the
        // same map objects the leaderboards were given.
        Bukkit.getScheduler().runTask(plugin, () -> {
            pointsData.clear();
            pointsData.putAll(newPointsData);
            leagueData.clear();
            leagueData.putAll(newLeagueData);
        });
    }
}
