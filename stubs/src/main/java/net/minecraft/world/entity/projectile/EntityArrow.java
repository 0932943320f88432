// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.World;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_21_R5.util.CraftMagicNumbers;

/** An arrow: the stack it gives when picked up, and who may pick it up (0 no one, 1 anyone, 2 creative players). */
public abstract class EntityArrow extends Entity {
    public int pickup;
    private ItemStack pickupItem = new ItemStack(CraftMagicNumbers.getItem(Material.ARROW), 1, new DataComponentMap());

    public EntityArrow(EntityTypes<?> type, World level) {
        super(type, level);
    }

    protected ItemStack getPickupItem() {
        return pickupItem.copy();
    }
}
