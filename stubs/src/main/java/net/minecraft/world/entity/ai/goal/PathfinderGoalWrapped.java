// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity.ai.goal;

/** A goal in a selector, with its priority and whether it runs. */
public class PathfinderGoalWrapped {
    final int priority;
    final PathfinderGoal goal;
    boolean running;

    PathfinderGoalWrapped(int priority, PathfinderGoal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    /** The goal. */
    public PathfinderGoal k() {
        return goal;
    }
}
