// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5.entity;

import net.minecraft.world.entity.projectile.EntityTippedArrow;

import org.bukkit.craftbukkit.v1_21_R5.CraftServer;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack;
import org.bukkit.entity.Arrow;
import org.bukkit.inventory.ItemStack;

public class CraftArrow extends CraftEntity implements Arrow {
    public CraftArrow(CraftServer server, EntityTippedArrow entity) {
        super(server, entity);
    }

    @Override
    public EntityTippedArrow getHandle() {
        return (EntityTippedArrow) entity;
    }

    @Override
    public PickupStatus getPickupStatus() {
        return PickupStatus.values()[getHandle().pickup];
    }

    @Override
    public void setPickupStatus(PickupStatus status) {
        getHandle().pickup = status.ordinal();
    }

    @Override
    public ItemStack getItemStack() {
        throw new NoSuchMethodError("getItemStack is Paper's");
    }
}
