// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5;

import net.minecraft.world.level.chunk.Chunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.bukkit.World;
import org.bukkit.craftbukkit.v1_21_R5.block.CraftBlock;
import org.bukkit.persistence.PersistentDataContainer;

public class CraftChunk implements org.bukkit.Chunk {
    private final CraftWorld world;
    private final int x;
    private final int z;

    public CraftChunk(CraftWorld world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public Chunk getHandle(ChunkStatus status) {
        return world.getHandle().getChunkAt(x, z);
    }

    public CraftWorld getCraftWorld() {
        return world;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public CraftBlock getBlock(int x, int y, int z) {
        return world.getBlockAt((this.x << 4) | x, y, (this.z << 4) | z);
    }

    /** The chunk's persistent data, kept by the server's chunk. */
    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return getHandle(ChunkStatus.n).persistentDataContainer;
    }
}
