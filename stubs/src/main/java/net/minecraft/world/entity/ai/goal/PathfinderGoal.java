// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.World;

/** A mob's goal, run by its selector: started when it can be used, ticked while it goes on. */
public abstract class PathfinderGoal {
    public abstract boolean canUse();

    /** Whether the running goal goes on; by default while it can be used. */
    public boolean c() {
        return canUse();
    }

    public void start() {
    }

    public void stop() {
    }

    /** One tick of the running goal. */
    public void a() {
    }

    /** The delay in ticks the goal waits for the given ticks. */
    protected int a(int ticks) {
        return ticks;
    }

    protected static WorldServer a(World level) {
        return (WorldServer) level;
    }

    protected static WorldServer a(Entity entity) {
        return (WorldServer) entity.ai();
    }
}
