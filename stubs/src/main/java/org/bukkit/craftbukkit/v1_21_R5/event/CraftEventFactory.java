// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5.event;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.level.block.state.IBlockData;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDeathEvent;

/** Fires the Bukkit events of what happens inside the server. */
public final class CraftEventFactory {
    private CraftEventFactory() {
    }

    /** Fires the event of the entity changing the block to the state; true when it may. */
    public static boolean callEntityChangeBlockEvent(Entity entity, BlockPosition position, IBlockData to, boolean cancelled) {
        EntityChangeBlockEvent event = new EntityChangeBlockEvent(entity.getBukkitEntity(), entity.ai().getWorld().getBlockAt(position.u(), position.v(), position.w()), to.createCraftBlockData());
        event.setCancelled(cancelled);
        Bukkit.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }

    public static EntityDeathEvent callEntityDeathEvent(EntityLiving victim) {
        EntityDeathEvent event = new EntityDeathEvent((LivingEntity) victim.getBukkitEntity());
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }
}
