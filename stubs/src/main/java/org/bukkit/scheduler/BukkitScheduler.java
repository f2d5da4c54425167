// Stand-in for the Paper API: runs tasks on server ticks; time passes only when the server ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    /** A delay below one tick runs on the next tick, as on a real server. */
    private BukkitTask schedule(JavaPlugin plugin, Consumer<BukkitTask> body, long delay, long period) {
        BukkitTask task = new BukkitTask(plugin, body, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        return schedule(plugin, t -> task.run(), 1, 0);
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return schedule(plugin, t -> task.run(), delay, 0);
    }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, t -> task.run(), delay, period);
    }

    public void runTaskTimer(JavaPlugin plugin, Consumer<BukkitTask> task, long delay, long period) {
        schedule(plugin, task, delay, period);
    }

    public void cancelTasks(JavaPlugin plugin) {
        for (BukkitTask task : tasks) if (task.owner == plugin) task.cancel();
    }

    public int getPendingTaskCount() {
        tasks.removeIf(BukkitTask::isCancelled);
        return tasks.size();
    }

    /** One server tick: each task that is due runs, in the order it was scheduled. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.isCancelled() || task.nextRun > currentTick) continue;
            if (task.period > 0) task.nextRun += task.period;
            else task.cancel();
            try {
                task.body.accept(task);
            } catch (RuntimeException e) {
                Logger.getLogger("Server").log(Level.WARNING, "Task of " + task.owner.getName() + " threw an exception", e);
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
