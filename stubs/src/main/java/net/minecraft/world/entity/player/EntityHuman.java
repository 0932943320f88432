// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.ai.attributes.AttributeProvider;
import net.minecraft.world.entity.ai.attributes.GenericAttributes;
import net.minecraft.world.inventory.Container;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.World;

public class EntityHuman extends EntityLiving {
    /** The open container window. */
    public Container cn = Container.playerInventory();
    private final String name;

    public EntityHuman(World level, UUID uuid, String name) {
        super(level, uuid);
        this.name = name;
    }

    @Override
    public EntityTypes<?> ap() {
        return EntityTypes.bU;
    }

    public String getScoreboardName() {
        return name;
    }

    /** The base attributes of players. */
    public static AttributeProvider.Builder gg() {
        return new AttributeProvider.Builder().add(GenericAttributes.e, 1.0);
    }
}
