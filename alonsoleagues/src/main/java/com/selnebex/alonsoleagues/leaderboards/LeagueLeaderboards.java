/*
 * Registers a leaderboard expansion with the id aleagues-league. It passes the caller's ordered
 * entries and display lines to LeaderboardExpansion together with the Delay and Interval options,
 * which default to 2 and 10. When the Play-effect option is true, it plays a smoke effect at each
 * location given to playEffect.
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
import org.bukkit.scheduler.BukkitRunnable;

public class LeagueLeaderboards extends LeaderboardExpansion {

    private AlonsoLeagues plugin;
    /**
     * Read once in the constructor, so a change to Play-effect only takes effect in a new
     * instance.
     */
    private boolean playParticles;

    public LeagueLeaderboards(AlonsoLeagues plugin, @Nonnull TreeMap<Integer, Map.Entry<String, String>> orderedData, @Nonnull List<String> lines, @Nonnull List<String> emptyLines, @Nonnull String entryAvailable, @Nonnull String noDataAvailable, @Nonnull String noNameAvailable, @Nonnull String noScoreAvailable) {
        super(plugin, "aleagues-league", orderedData, lines, emptyLines, entryAvailable, noDataAvailable, noNameAvailable, noScoreAvailable, plugin.getFiles().getConfig().get().getInt("Options.AlonsoLeaderboards.Delay", 2), plugin.getFiles().getConfig().get().getInt("Options.AlonsoLeaderboards.Interval", 10));
        this.plugin = plugin;
        playParticles = plugin.getFiles().getConfig().get().getBoolean("Options.AlonsoLeaderboards.Play-effect", true);
        // Registration is deferred by 100 ticks, while PointsLeaderboard registers inside its
        // constructor.
        new BukkitRunnable() {public void run() {register();}}.runTaskLater(plugin, 100L);
    }

    @Override
    public void playEffect(Location location) {
        // 50 is passed as the effect's data value.
        if(playParticles) location.getWorld().playEffect(location, Effect.SMOKE, 50);
    }

    @Override
    public void reloadMessages() {
        //not used
    }

}
