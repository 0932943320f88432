// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.World;

/** A dropped item. */
public class EntityItem extends Entity {
    private final ItemStack item;

    public EntityItem(World level, double x, double y, double z, ItemStack item) {
        super(level, UUID.randomUUID());
        setPosRaw(x, y, z, 0, 0);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }
}
