// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.World;

public class EntityLiving extends Entity {
    public EntityLiving(World level, UUID uuid) {
        super(level, uuid);
    }
}
