// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.World;

public class EntityTippedArrow extends EntityArrow {
    public EntityTippedArrow(EntityTypes<?> type, World level) {
        super(type, level);
    }
}
