/*
 * Target goal that reacts once per new eq() value while ep() returns an entity. canUse() records
 * that value and either accepts, or, when dY().i() falls below threshold, returns the result of
 * navigateToRandomPos() instead. A game rule check can veto an entity of type EntityTypes.bR
 * without consuming the value. start() sets ep() as the target with the TARGET_ATTACKED_ENTITY
 * reason and primes the superclass fields.
 */
package itemsadder.packet;

import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.goal.target.PathfinderGoalTarget;
import net.minecraft.world.level.GameRules;

import org.bukkit.event.entity.EntityTargetEvent;

class RetaliateTargetGoal extends PathfinderGoalTarget {
    /**
     * Compared against e.dY().i() in canUse() to choose between accepting and moving to a random
     * spot.
     */
    final float threshold;

    /**
     * Last eq() value acted on; it starts at 0, so an eq() of 0 counts as already seen.
     */
    private int lastRevengeTime;

    RetaliateTargetGoal(EntityInsentient mob, boolean mustSee, float threshold) {
        super(mob, mustSee);
        this.threshold = threshold;
    }

    public boolean canUse() {
        int revengeTime = this.e.eq();
        EntityLiving entityliving = this.e.ep();
        if (revengeTime != this.lastRevengeTime && entityliving != null) {
            // This exit leaves lastRevengeTime unchanged, so the same value is checked again on later
            // calls.
            if (entityliving.aq() == EntityTypes.bR && a(e).O().b(GameRules.P)) {
                return false;
            } else {
                this.lastRevengeTime = revengeTime;
                // Below the threshold the mob moves to a random position instead
                if (e.dY().i() < this.threshold) {
                    return this.navigateToRandomPos();
                } else {
                    return true;
                }
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean c() {
        return false;
    }


    public void start() {
        this.e.setTarget(this.e.ep(), EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY, true);
        this.g = this.e.O_();
        this.h = 300;
        super.d();
    }

    private boolean navigateToRandomPos(){
        // x and z shift by (j() - 0.5) * 32, so a j() of 0.75 gives +8; y shifts by a(16) - 8.
        double dx = this.e.dA() + (e.dY().j() - 0.5D) * 32.0D;
        double dy = this.e.dC() + (e.dY().a(16) - 8);
        double dz = this.e.dG() + (e.dY().j() - 0.5D) * 32.0D;

        return this.e.b(dx, dy, dz, true);
    }
}
