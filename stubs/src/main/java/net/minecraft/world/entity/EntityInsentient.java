// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.goal.PathfinderGoalSelector;
import net.minecraft.world.level.World;

import org.bukkit.event.entity.EntityTargetEvent;

/** A mob: while aware, each tick runs its target selector, then its goal selector. */
public class EntityInsentient extends EntityLiving {
    public boolean aware = true;
    /** The goal selector. */
    public final PathfinderGoalSelector ch = new PathfinderGoalSelector();
    /** The target selector. */
    public final PathfinderGoalSelector ci = new PathfinderGoalSelector();
    private final RandomSource random = RandomSource.create(ar());
    private EntityLiving target;

    public EntityInsentient(EntityTypes<?> type, World level) {
        super(type, level);
    }

    /** The mob's target. */
    public EntityLiving e() {
        return target;
    }

    public boolean setTarget(EntityLiving target, EntityTargetEvent.TargetReason reason) {
        this.target = target;
        return true;
    }

    /** The mob's random source. */
    public RandomSource ec() {
        return random;
    }

    @Override
    public void tick() {
        super.tick();
        if (aware) {
            ci.tick();
            ch.tick();
        }
    }
}
