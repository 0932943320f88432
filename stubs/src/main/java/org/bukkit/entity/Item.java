// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** A dropped item. */
public interface Item extends Entity {
    ItemStack getItemStack();
}
