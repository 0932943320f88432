// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    /** Adds the items, stacking them where they fit; what did not fit is returned by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
