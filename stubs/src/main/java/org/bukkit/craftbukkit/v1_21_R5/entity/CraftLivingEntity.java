// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityLiving;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_21_R5.CraftServer;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.craftbukkit.v1_21_R5.attribute.CraftAttribute;
import org.bukkit.craftbukkit.v1_21_R5.attribute.CraftAttributeInstance;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class CraftLivingEntity extends CraftEntity implements LivingEntity {
    private final Map<PotionEffectType, PotionEffect> effects = new HashMap<>();

    public CraftLivingEntity(CraftServer server, EntityLiving entity) {
        super(server, entity);
    }

    @Override
    public EntityLiving getHandle() {
        return (EntityLiving) entity;
    }

    @Override
    public Player getKiller() {
        return getHandle().lastHurtByPlayer == null ? null : (Player) getHandle().lastHurtByPlayer.getBukkitEntity();
    }

    /** Null for no attribute. */
    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        return attribute == null ? null : new CraftAttributeInstance(getHandle().h(CraftAttribute.bukkitToMinecraftHolder(attribute)));
    }

    @Override
    public void damage(double amount, org.bukkit.entity.Entity source) {
        getHandle().hurt(source == null ? null : ((CraftEntity) source).getHandle(), (float) amount);
    }

    /** The eyes are at nine tenths of the height. */
    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, entity.getBbHeight() * 0.9, 0);
    }

    @Override
    public Block getTargetBlockExact(int maxDistance) {
        Location eye = getEyeLocation();
        Vector direction = eye.getDirection();
        for (double d = 0; d <= maxDistance; d += 0.01) {
            Block block = getWorld().getBlockAt(new Location(getWorld(), eye.getX() + direction.getX() * d, eye.getY() + direction.getY() * d, eye.getZ() + direction.getZ() * d));
            // Water and lava count as hits, unlike CraftBukkit, whose ray trace ignores fluids in
            // this overload.
            if (!block.getType().isAir())
                return block;
        }
        return null;
    }

    @Override
    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        // The effect lives only in this map and never reaches the handle, unlike CraftBukkit,
        // which applies it to the entity. A second effect of the same type replaces the first.
        effects.put(effect.getType(), effect);
        return true;
    }
}
