// Stand-in server (stubs/): the scheduler, run by the server's ticks.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tasks wait for their tick: a task scheduled with delay d runs on the d-th tick after (the next
 * tick at least). Sync tasks run on the ticking (main) thread; async ones are handed to a thread pool.
 */
final class StandInScheduler implements BukkitScheduler {
    private final StandInServer server;
    private final List<Task> tasks = new ArrayList<>();
    private final AtomicInteger threadNumber = new AtomicInteger();
    private final ExecutorService executor;
    private int nextId = 1;
    private long currentTick;
    private int runningAsync;

    StandInScheduler(StandInServer server) {
        this.server = server;
        this.executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "Stand-in Scheduler Thread - " + threadNumber.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }

    private final class Task implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final Runnable runnable;
        private final boolean sync;
        private final long period;
        private long nextRun;
        private volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable runnable, boolean sync, long nextRun, long period) {
            this.id = id;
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
            try {
                runnable.run();
            } catch (Throwable ex) {
                server.getLogger().log(Level.WARNING, "Task #" + id + " for "
                        + owner.getDescription().getFullName() + " generated an exception", ex);
            }
        }
    }

    private synchronized Task schedule(Plugin plugin, Runnable runnable, long delay, long period, boolean sync) {
        if (plugin == null || runnable == null) {
            throw new IllegalArgumentException("Plugin and task cannot be null");
        }
        if (!plugin.isEnabled()) {
            // A disabled plug-in gets IllegalStateException here, while Bukkit throws
            // IllegalPluginAccessException, which is not a subclass of it, so a catch written for
            // one misses the other.
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(nextId++, plugin, runnable, sync, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /** One tick: runs the sync tasks due, hands the async ones due to the pool. */
    void tick() {
        List<Task> due = new ArrayList<>();
        long tick;
        synchronized (this) {
            tick = ++currentTick;
            for (Task task : tasks) {
                if (task.nextRun <= tick) {
                    due.add(task);
                }
            }
            due.sort(Comparator.comparingLong((Task t) -> t.nextRun).thenComparingInt(t -> t.id));
            for (Task task : due) {
                if (task.period > 0) {
                    task.nextRun = tick + task.period;
                } else {
                    tasks.remove(task);
                }
            }
        }
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            if (task.sync) {
                task.run();
            } else {
                synchronized (this) {
                    runningAsync++;
                }
                executor.execute(() -> {
                    try {
                        task.run();
                    } finally {
                        synchronized (this) {
                            runningAsync--;
                            notifyAll();
                        }
                    }
                });
            }
        }
    }

    /** Waits until no async task is running; false on timeout. */
    synchronized boolean awaitAsync(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (runningAsync > 0) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    /** Cancels everything and lets the running async tasks finish (for a while). */
    void shutdown() {
        synchronized (this) {
            tasks.forEach(task -> task.cancelled = true);
            tasks.clear();
        }
        executor.shutdown();
        try {
            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1, true);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1, true);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A negative period becomes 1 here, so the task repeats every tick, whereas Bukkit turns a
        // period below -1 into -1 and runs the task once.
        return schedule(plugin, task, delay, Math.max(1, period), true);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1, false);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1, false);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        // The same negative-period difference as in runTaskTimer applies here.
        return schedule(plugin, task, delay, Math.max(1, period), false);
    }

    @Override
    public synchronized void cancelTask(int taskId) {
        tasks.removeIf(task -> {
            if (task.id == taskId) {
                task.cancelled = true;
                return true;
            }
            return false;
        });
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> {
            if (task.owner == plugin) {
                task.cancelled = true;
                return true;
            }
            return false;
        });
    }
}
