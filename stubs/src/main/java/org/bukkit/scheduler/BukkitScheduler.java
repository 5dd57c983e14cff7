// Stand-in for the Bukkit API (org.bukkit.scheduler.BukkitScheduler), written for this project's tests and local runs: only the members AlonsoLeagues calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Runs tasks for plug-ins at 20 ticks a second. Delays and periods are in ticks. Sync tasks run on
 * the main thread; async ones on a thread pool. The plug-in must be enabled to schedule.
 */
public interface BukkitScheduler {
    /** On the main thread at the next tick. */
    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    /** On the pool at once. */
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);

    BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period);

    void cancelTask(int taskId);

    void cancelTasks(Plugin plugin);
}
