// Stand-in for the Bukkit API (org.bukkit.scheduler.BukkitTask), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {
    int getTaskId();

    Plugin getOwner();

    /** True for a main-thread task. */
    boolean isSync();

    boolean isCancelled();

    /** Stops the task from running again; a run in progress finishes. */
    void cancel();
}
