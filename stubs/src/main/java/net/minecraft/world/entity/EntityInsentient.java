// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity;

import net.minecraft.core.BaseBlockPosition;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.goal.PathfinderGoalSelector;
import net.minecraft.world.entity.ai.navigation.NavigationAbstract;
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
    private final NavigationAbstract navigation = new NavigationAbstract();
    public boolean baby;
    /** Times it ate. */
    public int eaten;
    /** Where it walks to; 0, 0, 0 for nowhere. */
    public BaseBlockPosition walkTarget = new BaseBlockPosition(0, 0, 0);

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

    /** The navigation. */
    public NavigationAbstract S() {
        return navigation;
    }

    /** Eats. */
    public void V() {
        eaten++;
    }

    /** Whether it is a baby. */
    public boolean g_() {
        return baby;
    }

    /** Where it walks to. */
    public BaseBlockPosition P() {
        return walkTarget;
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
