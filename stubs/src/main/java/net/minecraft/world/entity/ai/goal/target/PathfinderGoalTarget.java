// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

/** A goal that picks the mob's target. */
public abstract class PathfinderGoalTarget extends PathfinderGoal {
    /** The mob. */
    protected final EntityInsentient e;
    /** The target picked. */
    protected EntityLiving g;
    /** How long the target may stay unseen, in ticks. */
    protected int h = 60;

    public PathfinderGoalTarget(EntityInsentient mob, boolean mustSee) {
        this.e = mob;
    }

    /** Starts targeting. */
    public void d() {
    }
}
