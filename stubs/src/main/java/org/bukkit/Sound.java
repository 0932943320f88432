// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit;

public enum Sound {
    BLOCK_STONE_BREAK,
    BLOCK_STONE_STEP,
    BLOCK_STONE_PLACE,
    BLOCK_STONE_HIT,
    BLOCK_STONE_FALL,
    BLOCK_METAL_BREAK,
    BLOCK_METAL_STEP,
    BLOCK_METAL_PLACE,
    BLOCK_METAL_HIT,
    BLOCK_METAL_FALL
}
