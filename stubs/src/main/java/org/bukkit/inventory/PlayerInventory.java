// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();

    void setItemInHand(ItemStack stack);
}
