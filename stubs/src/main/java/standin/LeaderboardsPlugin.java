// Stand-in for the AlonsoLeaderboards plug-in itself, written for this project's tests and local runs: the built-in plug-in "AlonsoLeaderboards" that holds the registered leaderboards.
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.selnebex.alonsoleaderboards.api.LeaderboardExpansion;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/** Registered by the stand-in server unless hooks are off; not loaded from a jar. */
public class LeaderboardsPlugin extends JavaPlugin {
    public static final String NAME = "AlonsoLeaderboards";

    private final Map<String, LeaderboardExpansion> leaderboards = new ConcurrentHashMap<>();

    /** The enabled built-in AlonsoLeaderboards of the current server, or null. */
    public static LeaderboardsPlugin get() {
        if (Bukkit.getServer() == null) {
            return null;
        }
        Plugin plugin = Bukkit.getServer().getPluginManager().getPlugin(NAME);
        return plugin instanceof LeaderboardsPlugin leaderboards && leaderboards.isEnabled() ? leaderboards : null;
    }

    /** Id to leaderboard. */
    public Map<String, LeaderboardExpansion> leaderboards() {
        return leaderboards;
    }

    @Override
    public void onDisable() {
        leaderboards.clear();
    }
}
