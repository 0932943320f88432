// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** A mob's goals. Each tick stops the running goals that do not go on, starts the usable ones, then ticks the running ones, in priority order. */
public class PathfinderGoalSelector {
    private final Set<PathfinderGoalWrapped> goals = new LinkedHashSet<>();

    /** Adds a goal with its priority (lower runs first). */
    public void a(int priority, PathfinderGoal goal) {
        goals.add(new PathfinderGoalWrapped(priority, goal));
    }

    /** The goals. */
    public Set<PathfinderGoalWrapped> b() {
        return goals;
    }

    public void tick() {
        List<PathfinderGoalWrapped> ordered = goals.stream().sorted(Comparator.comparingInt(w -> w.priority)).toList();
        for (PathfinderGoalWrapped w : ordered) {
            if (w.running && !w.goal.c()) {
                w.running = false;
                w.goal.stop();
            }
        }
        for (PathfinderGoalWrapped w : ordered) {
            if (!w.running && w.goal.canUse()) {
                w.running = true;
                w.goal.start();
            }
        }
        for (PathfinderGoalWrapped w : ordered) {
            if (w.running)
                w.goal.a();
        }
    }
}
