// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {
    /** Paper: whether the armor stand ticks. */
    void setCanTick(boolean tick);
}
