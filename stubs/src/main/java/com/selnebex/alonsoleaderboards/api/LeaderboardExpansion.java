// Stand-in for the AlonsoLeaderboards plug-in (com.selnebex.alonsoleaderboards.api.LeaderboardExpansion), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package com.selnebex.alonsoleaderboards.api;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

import standin.LeaderboardsPlugin;

/**
 * A leaderboard another plug-in feeds: orderedData maps the position (1, 2, ...) to a
 * (name, score) pair. The owner keeps the map and changes it in place; this keeps that same
 * object.
 */
public abstract class LeaderboardExpansion {
    private final Plugin plugin;
    private final String id;
    private final TreeMap<Integer, Map.Entry<String, String>> orderedData;
    private final List<String> lines;
    private final List<String> emptyLines;
    private final String entryAvailable;
    private final String noDataAvailable;
    private final String noNameAvailable;
    private final String noScoreAvailable;
    private final int delay;
    private final int interval;

    public LeaderboardExpansion(Plugin plugin, String id, TreeMap<Integer, Map.Entry<String, String>> orderedData,
                                List<String> lines, List<String> emptyLines, String entryAvailable, String noDataAvailable,
                                String noNameAvailable, String noScoreAvailable, int delay, int interval) {
        this.plugin = plugin;
        this.id = id;
        this.orderedData = orderedData;
        this.lines = lines;
        this.emptyLines = emptyLines;
        this.entryAvailable = entryAvailable;
        this.noDataAvailable = noDataAvailable;
        this.noNameAvailable = noNameAvailable;
        this.noScoreAvailable = noScoreAvailable;
        this.delay = delay;
        this.interval = interval;
    }

    /** Called where a hologram of this leaderboard is updated. */
    public abstract void playEffect(Location location);

    public abstract void reloadMessages();

    /**
     * Records this leaderboard under its id, replacing one with the same id. False when
     * AlonsoLeaderboards is not there or not enabled.
     */
    public boolean register() {
        LeaderboardsPlugin leaderboards = LeaderboardsPlugin.get();
        if (leaderboards == null) {
            return false;
        }
        leaderboards.leaderboards().put(id, this);
        return true;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public String getId() {
        return id;
    }

    /** The very map the owner passed in. */
    public TreeMap<Integer, Map.Entry<String, String>> getOrderedData() {
        return orderedData;
    }

    public List<String> getLines() {
        return lines;
    }

    public List<String> getEmptyLines() {
        return emptyLines;
    }

    public String getEntryAvailable() {
        return entryAvailable;
    }

    public String getNoDataAvailable() {
        return noDataAvailable;
    }

    public String getNoNameAvailable() {
        return noNameAvailable;
    }

    public String getNoScoreAvailable() {
        return noScoreAvailable;
    }

    public int getDelay() {
        return delay;
    }

    public int getInterval() {
        return interval;
    }
}
