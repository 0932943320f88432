/*
 * Goal that sends mob toward a random nearby point, then waits a spread of minInterval to
 * maxInterval, measured against mob.af, before it may do so again. canUse() compares af with
 * nextWanderTick, and start() moves first and then reschedules.
 */
package itemsadder.packet;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

class WanderGoal extends PathfinderGoal {

    /**
     * Starting at 0 lets canUse() pass as soon as af is 0 or more.
     */
    private int nextWanderTick = 0;
    private final RandomSource random;

    final EntityCreature mob;
    final int minInterval;
    final int maxInterval;

    WanderGoal(EntityCreature mob, int minInterval, int maxInterval) {
        this.mob = mob;
        this.minInterval = minInterval;
        this.maxInterval = maxInterval;
        this.random = mob.dY();
    }

    public boolean canUse() {
        return this.mob.af >= this.nextWanderTick;
    }

    public void start() {
        this.wanderToRandomPos();
        this.scheduleNext();
    }

    private void scheduleNext() {
        // Adds minInterval plus a(maxInterval - minInterval + 1) to af; with 20 and 60 the bound
        // passed is 41.
        this.nextWanderTick = this.mob.af + this.random.a(maxInterval - minInterval + 1) + minInterval;
    }

    private void wanderToRandomPos(){
        // The move is skipped when dV().B_() is true or bL() is false, but start() still
        // reschedules.
        if (!this.mob.dV().B_() && this.mob.bL()) {
            double dx = this.mob.dA() + (random.j() - 0.5D) * 32.0D;
            double dy = this.mob.dC() + (random.a(16) - 8);
            double dz = this.mob.dG() + (random.j() - 0.5D) * 32.0D;
            this.mob.b(dx, dy, dz, true);
        }

    }
}
