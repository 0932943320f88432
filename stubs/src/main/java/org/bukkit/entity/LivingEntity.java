// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

public interface LivingEntity extends Entity {
    Player getKiller();

    void damage(double amount, Entity source);

    Location getEyeLocation();

    /** The first block that is not air on the line of sight, within the distance; null when there is none. */
    Block getTargetBlockExact(int maxDistance);

    PotionEffect getPotionEffect(PotionEffectType type);

    boolean addPotionEffect(PotionEffect effect);

    AttributeInstance getAttribute(Attribute attribute);
}
