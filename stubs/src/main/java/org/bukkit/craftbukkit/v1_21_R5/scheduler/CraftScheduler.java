// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Runs tasks on the server thread when their tick comes; a delay of 0 runs on the next tick. */
public class CraftScheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, -1);
    }

    @Override
    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        if (!plugin.isEnabled())
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task t = new Task(plugin, task, currentTick + Math.max(0, delay), period);
        tasks.add(t);
        return t;
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        tasks.removeIf(t -> t.owner == plugin);
    }

    /** One server tick: runs the tasks that are due. */
    public void mainThreadHeartbeat() {
        List<Task> due;
        synchronized (this) {
            currentTick++;
            due = tasks.stream().filter(t -> t.nextRun <= currentTick).toList();
            tasks.removeAll(due);
        }
        for (Task t : due) {
            // An exception from a task is not caught here: it leaves the heartbeat, and the
            // remaining due tasks, already off the list, are lost; CraftBukkit logs it and goes
            // on.
            t.runnable.run();
            // A period of 0 runs once here, while CraftBukkit turns it into 1 and repeats every
            // tick.
            if (t.period > 0) {
                synchronized (this) {
                    t.nextRun = currentTick + t.period;
                    tasks.add(t);
                }
            }
        }
    }

    private final class Task implements BukkitTask {
        final Plugin owner;
        final Runnable runnable;
        final long period;
        long nextRun;

        Task(Plugin owner, Runnable runnable, long nextRun, long period) {
            this.owner = owner;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }
    }
}
