// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.EntityInsentient;

/** Attacks the mob's target. */
public class PathfinderGoalMeleeAttack extends PathfinderGoal {
    private final EntityInsentient mob;

    public PathfinderGoalMeleeAttack(EntityInsentient mob) {
        this.mob = mob;
    }

    @Override
    public boolean canUse() {
        return mob.e() != null;
    }
}
