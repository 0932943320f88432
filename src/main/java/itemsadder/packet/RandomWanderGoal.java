/*
 * Periodically sends a creature toward a random nearby point. `canUse` fires once `mob.as` reaches
 * `nextWanderTime`. `start` tries a move and then sets the next time, whatever the move's outcome.
 */
package itemsadder.packet;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;

class RandomWanderGoal extends PathfinderGoal {

    /**
     * Starts at 0, so the first check passes as soon as `mob.as` is at least 0.
     */
    private int nextWanderTime = 0;
    private final RandomSource random;
    final EntityCreature mob;
    final int minInterval;
    final int maxInterval;

    RandomWanderGoal(MobGoalSupport mobGoalSupport, EntityCreature mob, int minInterval, int maxInterval) {
        this.mob = mob;
        this.minInterval = minInterval;
        this.maxInterval = maxInterval;
        this.random = mob.ec();
    }

    public boolean canUse() {
        return mob.as >= nextWanderTime;
    }

    public void start() {
        moveToRandomPosition();
        scheduleNextWander();
    }

    private void scheduleNextWander() {
        // With minInterval 100 and maxInterval 200, the bound passed is 101, and minInterval is
        // added after the roll.
        nextWanderTime = mob.as + random.a(maxInterval - minInterval + 1) + minInterval;
    }

    private void moveToRandomPosition() {
        // No move is attempted when `ai().B_()` is true or `bO()` is false.
        if (!mob.ai().B_() && mob.bO()) {
            // X and Z get `(j() - 0.5) * 32` added, and Y gets `a(16) - 8`.
            double xd = mob.dC() + (random.j() - 0.5) * 32.0D;
            double yd = mob.dE() + (double)(random.a(16) - 8);
            double zd = mob.dI() + (random.j() - 0.5) * 32.0D;

            // The boolean result of `b` is ignored here.
            mob.b(xd, yd, zd, true);
        }
    }
}
