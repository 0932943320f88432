// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface AbstractArrow extends Projectile {
    PickupStatus getPickupStatus();

    void setPickupStatus(PickupStatus status);

    /** Paper: the item the arrow gives when picked up. */
    ItemStack getItemStack();

    enum PickupStatus {
        DISALLOWED, ALLOWED, CREATIVE_ONLY
    }
}
