// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.level.World;

public class EntityHuman extends EntityLiving {
    private final String name;

    public EntityHuman(World level, UUID uuid, String name) {
        super(level, uuid);
        this.name = name;
    }

    public String getScoreboardName() {
        return name;
    }
}
