// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity.ai.goal;

/** Attacks the mob's target. */
public abstract class PathfinderGoalCrossbowAttack extends PathfinderGoal {
}
