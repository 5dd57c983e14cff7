/*
 * Registers a leaderboard expansion with the id aleagues-points from the caller's data and lines.
 * It reads Delay, Interval and Play-effect from the config, with defaults of 2, 10 and true. When
 * Play-effect is on, it shows mobspawner flames at each location given to playEffect.
 */
package com.selnebex.alonsoleagues.leaderboards;

import com.selnebex.alonsoleaderboards.api.LeaderboardExpansion;
import com.selnebex.alonsoleagues.AlonsoLeagues;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nonnull;

import org.bukkit.Effect;
import org.bukkit.Location;

public class PointsLeaderboard extends LeaderboardExpansion {

    private AlonsoLeagues plugin;
    /**
     * Read once in the constructor, so a change to Play-effect only takes effect in a new
     * instance.
     */
    private boolean playParticles;

    public PointsLeaderboard(AlonsoLeagues plugin, @Nonnull TreeMap<Integer, Map.Entry<String, String>> data, @Nonnull List<String> lines, @Nonnull List<String> emptyLines, @Nonnull String entryAvailable, @Nonnull String noDataAvailable, @Nonnull String noNameAvailable, @Nonnull String noScoreAvailable) {
        super(plugin, "aleagues-points", data, lines, emptyLines, entryAvailable, noDataAvailable, noNameAvailable, noScoreAvailable, plugin.getFiles().getConfig().get().getInt("Options.AlonsoLeaderboards.Delay", 2), plugin.getFiles().getConfig().get().getInt("Options.AlonsoLeaderboards.Interval", 10));
        this.plugin = plugin;
        playParticles = plugin.getFiles().getConfig().get().getBoolean("Options.AlonsoLeaderboards.Play-effect", true);
        // register runs at once, so the expansion is registered before the constructor returns.
        register();
    }

    @Override
    public void playEffect(Location location) {
        if(playParticles) location.getWorld().playEffect(location, Effect.MOBSPAWNER_FLAMES, 50);
    }

    @Override
    public void reloadMessages() {
        //not used
    }

}
