// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5.entity;

import net.minecraft.world.entity.item.EntityItem;

import org.bukkit.craftbukkit.v1_21_R5.CraftServer;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class CraftItem extends CraftEntity implements Item {
    public CraftItem(CraftServer server, EntityItem entity) {
        super(server, entity);
    }

    @Override
    public ItemStack getItemStack() {
        return CraftItemStack.asBukkitCopy(((EntityItem) entity).getItem());
    }
}
