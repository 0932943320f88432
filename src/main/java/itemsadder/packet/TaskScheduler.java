package itemsadder.packet;

import dev.lone.itemsadder.Main;

import org.bukkit.Bukkit;

/**
 * Runs the plug-in's tasks on the server thread.
 */
final class TaskScheduler {
    private TaskScheduler() {
    }

    /**
     * Runs the task after the delay in ticks.
     */
    static void runLater(Runnable task, long delay) {
        Bukkit.getScheduler().runTaskLater(Main.getInstance(), task, delay);
    }
}
