// Stand-in for the Paper API: a scheduled task, run once or every period ticks until cancelled.
package org.bukkit.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitTask {
    final JavaPlugin owner;
    final Consumer<BukkitTask> body;
    final long period;
    long nextRun;
    private boolean cancelled;

    BukkitTask(JavaPlugin owner, Consumer<BukkitTask> body, long nextRun, long period) {
        this.owner = owner;
        this.body = body;
        this.nextRun = nextRun;
        this.period = period;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
