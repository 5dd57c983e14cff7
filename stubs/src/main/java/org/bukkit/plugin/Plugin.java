// Stand-in for the Bukkit API (org.bukkit.plugin.Plugin), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package org.bukkit.plugin;

import java.io.File;

import org.bukkit.Server;

public interface Plugin {
    String getName();

    PluginDescriptionFile getDescription();

    boolean isEnabled();

    Server getServer();

    /** plugins/&lt;name&gt;/ in the server folder; not created until the plug-in writes to it. */
    File getDataFolder();
}
