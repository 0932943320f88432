/*
 * Sets a mob's target to whoever last hurt it, once per new hurt record. `canUse` compares `ey()`
 * with the saved `lastRevengeTime` and ignores damagers of type `EntityTypes.bU` while rule
 * `GameRules.Q` is set. With probability `retaliationChance` it first tries a random move and
 * targets only if that move succeeds. `start` reads `ew()` again, so the target is the damager at
 * start time.
 */
package itemsadder.packet;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalTarget;
import net.minecraft.world.level.GameRules;

import org.bukkit.event.entity.EntityTargetEvent.TargetReason;

class RetaliateTargetGoal2 extends PathfinderGoalTarget {

    /**
     * Holds the last `ey()` value acted on, so one hurt record triggers at most one acceptance.
     */
    private int lastRevengeTime;
    final float retaliationChance;

    RetaliateTargetGoal2(MobGoalSupport mobGoalSupport, EntityInsentient mob, boolean mustSee, float retaliationChance) {
        super(mob, mustSee);
        this.retaliationChance = retaliationChance;
    }

    public boolean canUse() {

        int currentRevengeTime =  e.ey();
        EntityLiving lastDamager = e.ew();

        // Only react to a new hurt event
        if (currentRevengeTime == lastRevengeTime || lastDamager == null) {
            return false;
        }

        if (lastDamager.ap() == EntityTypes.bU && a(e).P().c(GameRules.Q)) {
            return false;
        }

        // Saved before the chance roll, so a failed random move still uses up this hurt record.
        lastRevengeTime = currentRevengeTime;

        // With the given chance, only proceed if a random nearby move succeeds
        if (e.ec().i() < retaliationChance) {
            return moveNearbyRandomly();
        }

        return true;
    }

    public boolean c() {
        // This method always returns false.
        return false;
    }

    public void start() {
        e.setTarget(e.ew(), TargetReason.TARGET_ATTACKED_ENTITY);
        g = e.e();
        // Sets the inherited field `g` from `e.e()` and `h` to 300 before `super.d()` runs.
        h = 300;
        super.d();
    }

    private boolean moveNearbyRandomly() {
        // Move to a random spot up to 16 blocks away horizontally and 8 vertically.
        double xd = e.dC() + (e.ec().j() - 0.5) * 32.0;
        double yd = e.dE() + (double) (e.ec().a(16) - 8);
        double zd = e.dI() + (e.ec().j() - 0.5) * 32.0;

        // The result of `b` decides whether `canUse` accepts in the chance branch.
        return e.b(xd, yd, zd, true);
    }
}
