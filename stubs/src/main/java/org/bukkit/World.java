// Stand-in for the Bukkit API (org.bukkit.World), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package org.bukkit;

public interface World {
    String getName();

    void playEffect(Location location, Effect effect, int data);
}
