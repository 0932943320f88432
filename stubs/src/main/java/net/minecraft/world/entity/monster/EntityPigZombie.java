// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity.monster;

import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.IEntityAngerable;
import net.minecraft.world.level.World;

/** A zombified piglin: angry at whoever last hurt it. */
public class EntityPigZombie extends EntityCreature implements IEntityAngerable {
    public EntityPigZombie(EntityTypes<?> type, World level) {
        super(type, level);
    }

    @Override
    public boolean a(EntityLiving target, WorldServer level) {
        return target != null && target == ew();
    }
}
