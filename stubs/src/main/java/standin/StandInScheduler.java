// Stand-in for a Bukkit server's scheduler (implements org.bukkit.scheduler.BukkitScheduler), written for this project's tests and local runs.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tick-driven: the server's main thread calls tick(), which runs the sync tasks that are due and
 * hands the due async ones to a thread pool. A task scheduled with delay d runs in the d-th tick
 * from now (delay 0 or 1: the next tick); a repeating one then every period ticks (0 counts as 1).
 */
public class StandInScheduler implements BukkitScheduler {
    private final StandInServer server;
    private final AtomicInteger ids = new AtomicInteger();
    /** Every task not finished yet: waiting for its tick, queued or running. */
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private final ExecutorService pool;
    private final Object asyncLock = new Object();
    private int asyncInFlight = 0;
    private volatile long currentTick = 0;

    StandInScheduler(StandInServer server) {
        this.server = server;
        AtomicInteger threads = new AtomicInteger();
        this.pool = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "StandIn async " + threads.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }

    final class Task implements BukkitTask {
        private final int id = ids.incrementAndGet();
        private final Plugin owner;
        private final Runnable runnable;
        private final boolean sync;
        private final long period; // -1: once
        private volatile long nextRun;
        private volatile boolean cancelled;

        Task(Plugin owner, Runnable runnable, boolean sync, long nextRun, long period) {
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return owner;
        }

        @Override
        public boolean isSync() {
            return sync;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelTask(id);
        }

        void run() {
            if (cancelled) {
                return;
            }
            try {
                runnable.run();
            } catch (Throwable e) {
                server.log("WARNING: Task #" + id + " for " + owner.getDescription().getFullName() + " generated an exception");
                e.printStackTrace();
            }
        }
    }

    /** The ticks run so far. */
    public long getCurrentTick() {
        return currentTick;
    }

    /** One tick: runs what is due, in the order it was scheduled. Main thread only. */
    void tick() {
        long now = ++currentTick;
        List<Task> due = new ArrayList<>();
        synchronized (tasks) {
            for (Task task : tasks.values()) {
                if (task.nextRun <= now) {
                    due.add(task);
                    task.nextRun = task.period < 0 ? Long.MAX_VALUE : now + task.period;
                }
            }
        }
        due.sort(Comparator.comparingInt(task -> task.id));
        for (Task task : due) {
            if (task.sync) {
                task.run();
                if (task.period < 0) {
                    forget(task);
                }
            } else {
                submit(task);
            }
        }
    }

    private void forget(Task task) {
        synchronized (tasks) {
            tasks.remove(task.id, task);
        }
    }

    private void submit(Task task) {
        synchronized (asyncLock) {
            asyncInFlight++;
        }
        try {
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    if (task.period < 0) {
                        forget(task);
                    }
                    synchronized (asyncLock) {
                        asyncInFlight--;
                        asyncLock.notifyAll();
                    }
                }
            });
        } catch (RuntimeException rejected) { // the pool is shut down
            forget(task);
            synchronized (asyncLock) {
                asyncInFlight--;
                asyncLock.notifyAll();
            }
            throw rejected;
        }
    }

    /** Waits until no async task is running or handed to the pool; false if that took longer than timeoutMillis. */
    boolean awaitAsync(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (asyncLock) {
            while (asyncInFlight > 0) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    asyncLock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        return true;
    }

    /** Stops the pool, letting running tasks finish for up to timeoutMillis. */
    void shutdown(long timeoutMillis) {
        synchronized (tasks) {
            for (Task task : tasks.values()) {
                task.cancelled = true;
            }
            tasks.clear();
        }
        pool.shutdown();
        try {
            pool.awaitTermination(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static final long NOW = Long.MIN_VALUE;

    private Task schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        if (plugin == null || runnable == null) {
            throw new IllegalArgumentException("Plugin and task cannot be null");
        }
        if (!plugin.isEnabled()) {
            // This throws IllegalStateException, where Bukkit throws IllegalPluginAccessException
            // with this message.
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        // A period below -1, such as -5, becomes 1 here, so the task repeats every tick. Bukkit
        // treats any period below -1 as -1 and runs the task once. A period of 0 becomes 1 in
        // both.
        long repeat = period == -1 ? -1 : Math.max(1, period);
        long nextRun = delay == NOW ? Long.MAX_VALUE : currentTick + Math.max(0, delay); // NOW: handed over here, not by tick()
        Task task = new Task(plugin, runnable, sync, nextRun, repeat);
        synchronized (tasks) {
            tasks.put(task.id, task);
        }
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable) {
        Task task = schedule(plugin, runnable, false, NOW, -1);
        // The task goes to the pool now, before the next tick, whereas Bukkit hands an
        // asynchronous task with no delay to its pool at the next tick.
        submit(task);
        return task;
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, period);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, period);
    }

    @Override
    public void cancelTask(int taskId) {
        synchronized (tasks) {
            Task task = tasks.remove(taskId);
            if (task != null) {
                task.cancelled = true;
            }
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        synchronized (tasks) {
            tasks.values().removeIf(task -> {
                if (task.owner == plugin) {
                    task.cancelled = true;
                    return true;
                }
                return false;
            });
        }
    }
}
