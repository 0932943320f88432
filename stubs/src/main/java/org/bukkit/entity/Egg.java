// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Egg extends Projectile {
    ItemStack getItem();
}
