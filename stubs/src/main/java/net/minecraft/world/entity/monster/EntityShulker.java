// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityCreature;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.World;

public class EntityShulker extends EntityCreature {
    public EntityShulker(EntityTypes<?> type, World level) {
        super(type, level);
    }
}
