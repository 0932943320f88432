// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5.event;

import net.minecraft.world.entity.EntityLiving;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDeathEvent;

/** Fires the Bukkit events of what happens inside the server. */
public final class CraftEventFactory {
    private CraftEventFactory() {
    }

    public static EntityDeathEvent callEntityDeathEvent(EntityLiving victim) {
        EntityDeathEvent event = new EntityDeathEvent((LivingEntity) victim.getBukkitEntity());
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }
}
