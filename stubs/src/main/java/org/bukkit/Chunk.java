// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.persistence.PersistentDataHolder;

public interface Chunk extends PersistentDataHolder {
    World getWorld();

    /** The block at coordinates within the chunk (x and z from 0 to 15). */
    Block getBlock(int x, int y, int z);
}
