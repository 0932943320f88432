package itemsadder.packet;

import java.util.function.Predicate;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityInsentient;

import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftMob;
import org.bukkit.entity.Mob;

/**
 * Gives Bukkit mobs the plug-in's goals: digging the block they stand in, wandering at random
 * intervals, and retaliating against whoever hurt them. Lower priorities run first.
 */
class MobGoalSupport {

    /**
     * The filter is tested against the state of the block the mob stands in.
     */
    public void addDigBlockGoal(Mob mob, int priority, Predicate<BlockState> blockFilter) {
        handle(mob).ch.a(priority, new MobDigBlockGoal(this, mob, blockFilter));
    }

    /**
     * The mob must be a pathfinding creature. It wanders every minInterval to maxInterval ticks.
     */
    public void addRandomWanderGoal(Mob mob, int priority, int minInterval, int maxInterval) {
        handle(mob).ch.a(priority, new RandomWanderGoal(this, (EntityCreature) handle(mob), minInterval, maxInterval));
    }

    public void addRetaliateGoal(Mob mob, int priority, boolean mustSee, float retaliationChance) {
        handle(mob).ci.a(priority, new RetaliateTargetGoal2(this, handle(mob), mustSee, retaliationChance));
    }

    private static EntityInsentient handle(Mob mob) {
        return ((CraftMob) mob).getHandle();
    }
}
