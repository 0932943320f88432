// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit;

public interface Chunk {
    int getX();

    int getZ();

    World getWorld();
}
