// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level;

/** A chunk's x and z. */
public record ChunkCoordIntPair(int x, int z) {
}
