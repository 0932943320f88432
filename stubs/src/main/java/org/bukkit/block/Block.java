// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface Block {
    World getWorld();

    int getX();

    int getY();

    int getZ();

    Material getType();

    void setType(Material type);

    BlockData getBlockData();

    Location getLocation();

    Chunk getChunk();

    boolean breakNaturally();

    Block getRelative(BlockFace face);

    byte getLightFromSky();
}
