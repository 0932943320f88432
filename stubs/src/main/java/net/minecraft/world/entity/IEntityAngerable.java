// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity;

import net.minecraft.server.level.WorldServer;

/** A mob that gets angry. */
public interface IEntityAngerable {
    /** Whether it is angry at the target. */
    boolean a(EntityLiving target, WorldServer level);
}
