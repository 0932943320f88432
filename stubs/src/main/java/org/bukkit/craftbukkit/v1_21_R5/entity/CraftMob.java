// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5.entity;

import net.minecraft.world.entity.EntityInsentient;

import org.bukkit.craftbukkit.v1_21_R5.CraftServer;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;

public class CraftMob extends CraftLivingEntity implements Mob {
    public CraftMob(CraftServer server, EntityInsentient entity) {
        super(server, entity);
    }

    @Override
    public EntityInsentient getHandle() {
        return (EntityInsentient) entity;
    }

    @Override
    public LivingEntity getTarget() {
        return getHandle().e() == null ? null : (LivingEntity) getHandle().e().getBukkitEntity();
    }
}
