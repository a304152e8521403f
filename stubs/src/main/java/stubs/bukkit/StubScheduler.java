// Stand-in for the Bukkit server's scheduler: one main thread for sync tasks, a pool for async ones; a tick is 50 ms.
package stubs.bukkit;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class StubScheduler implements BukkitScheduler {

    public static final long TICK_MILLIS = 50;

    private volatile Thread mainThread;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> daemon(runnable, "Scheduler timer"));
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> daemon(runnable, "Async task"));
    private final ExecutorService main = Executors.newSingleThreadExecutor(runnable -> mainThread = daemon(runnable, "Server thread"));
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();

    private static Thread daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }

    private final class Task implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final boolean sync;
        private volatile boolean cancelled;
        private volatile Future<?> future;

        private Task(int id, Plugin owner, boolean sync) {
            this.id = id;
            this.owner = owner;
            this.sync = sync;
        }

        @Override public int getTaskId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public boolean isSync() { return sync; }
        @Override public boolean isCancelled() { return cancelled; }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(id);
            Future<?> scheduled = future;
            if (scheduled != null)
                scheduled.cancel(false);
        }
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period, boolean sync) {
        // Bukkit throws IllegalPluginAccessException for a disabled plug-in; this stub throws
        // IllegalStateException.
        if (!plugin.isEnabled())
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task task = new Task(ids.incrementAndGet(), plugin, sync);
        tasks.put(task.id, task);
        Runnable body = () -> {
            if (task.cancelled)
                return;
            try {
                runnable.run();
            } catch (Throwable failure) {
                System.err.println("Task #" + task.id + " for " + plugin.getName() + " generated an exception");
                failure.printStackTrace();
            } finally {
                if (period <= 0)
                    tasks.remove(task.id);
            }
        };
        ExecutorService executor = sync ? main : workers;
        // Each timer firing queues one run. A repeating task whose executor is busy therefore
        // piles up runs, which then go back to back. Bukkit instead runs a late sync task once and
        // sets its next run a full period later.
        Runnable fire = () -> executor.execute(body);
        long delayMillis = Math.max(0, delay) * TICK_MILLIS;
        task.future = period <= 0
                ? timer.schedule(fire, delayMillis, TimeUnit.MILLISECONDS)
                : timer.scheduleAtFixedRate(fire, delayMillis, period * TICK_MILLIS, TimeUnit.MILLISECONDS);
        if (task.cancelled)
            task.future.cancel(false);
        return task;
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, 0, true); }
    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, 0, false); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, 0, true); }
    @Override public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, 0, false); }
    /**
     * A negative period makes Bukkit's timer run once, as a delayed task. Here Math.max turns it
     * into a repeat every tick, as it does with a period of zero, which Bukkit also raises to one.
     */
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, Math.max(1, period), true); }
    @Override public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, Math.max(1, period), false); }

    @Override
    public void cancelTask(int taskId) {
        Task task = tasks.get(taskId);
        if (task != null)
            task.cancel();
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        tasks.values().stream().filter(task -> task.owner == plugin).forEach(Task::cancel);
    }

    public boolean isMainThread() {
        return Thread.currentThread() == mainThread;
    }

    /** Runs the action on the main thread and waits for it (at once if already there), as the server does with player actions. */
    public <T> T runOnMainThread(Callable<T> action) {
        try {
            return isMainThread() ? action.call() : main.submit(action).get();
        } catch (ExecutionException failure) {
            if (failure.getCause() instanceof RuntimeException runtime)
                throw runtime;
            if (failure.getCause() instanceof Error error)
                throw error;
            throw new IllegalStateException(failure.getCause());
        } catch (RuntimeException failure) {
            throw failure;
        } catch (InterruptedException failure) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(failure);
        } catch (Exception failure) {
            throw new IllegalStateException(failure);
        }
    }

    /** Cancels every task and stops the threads (waiting up to 5 s for running tasks unless called on the main thread). */
    public void shutdown() {
        tasks.values().forEach(Task::cancel);
        timer.shutdownNow();
        workers.shutdown();
        main.shutdown();
        if (isMainThread())
            return;
        try {
            workers.awaitTermination(5, TimeUnit.SECONDS);
            main.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException failure) {
            Thread.currentThread().interrupt();
        }
    }
}
