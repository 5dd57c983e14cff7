// Stand-in for the PlaceholderAPI plug-in itself, written for this project's tests and local runs: the built-in plug-in "PlaceholderAPI" that holds the registered expansions.
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/** Registered by the stand-in server unless hooks are off; not loaded from a jar. */
public class PlaceholderApiPlugin extends JavaPlugin {
    public static final String NAME = "PlaceholderAPI";

    private final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();

    /** The enabled built-in PlaceholderAPI of the current server, or null. */
    public static PlaceholderApiPlugin get() {
        if (Bukkit.getServer() == null) {
            return null;
        }
        Plugin plugin = Bukkit.getServer().getPluginManager().getPlugin(NAME);
        return plugin instanceof PlaceholderApiPlugin placeholderApi && placeholderApi.isEnabled() ? placeholderApi : null;
    }

    /** Lower-cased identifier to expansion. */
    public Map<String, PlaceholderExpansion> expansions() {
        return expansions;
    }

    @Override
    public void onDisable() {
        expansions.clear();
    }
}
