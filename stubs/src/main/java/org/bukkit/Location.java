// Stand-in for the Bukkit API (org.bukkit.Location), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package org.bukkit;

/**
 * Identity equality here; Bukkit's equals compares coordinates.
 */
public class Location {
    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    @Override
    public String toString() {
        return (world == null ? "no world" : world.getName()) + " " + x + "," + y + "," + z;
    }
}
