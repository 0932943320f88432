// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.World;

/** A mob that finds paths. */
public class EntityCreature extends EntityInsentient {
    public EntityCreature(EntityTypes<?> type, World level) {
        super(type, level);
    }
}
