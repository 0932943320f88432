// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.BiomeBase;
import net.minecraft.world.level.chunk.Chunk;
import net.minecraft.world.level.chunk.IChunkProvider;

import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;

public abstract class World {
    private CraftWorld world;
    private final Map<Long, Chunk> chunks = new HashMap<>();
    /** The level's random source. */
    public final RandomSource A = RandomSource.create(System.nanoTime());

    /** Whether this is a client's level. */
    public boolean B_() {
        return false;
    }

    public CraftWorld getWorld() {
        return world;
    }

    public void setWorld(CraftWorld world) {
        this.world = world;
    }

    /** The chunk at chunk coordinates, loaded on first use. */
    public Chunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent(((long) x << 32) | (z & 0xFFFFFFFFL), k -> new Chunk(this, x, z));
    }

    /** The biome at a block. */
    public Holder<BiomeBase> v(BlockPosition pos) {
        Chunk chunk = getChunkAt(pos.u() >> 4, pos.w() >> 4);
        return chunk.b(chunk.f(pos.v())).getNoiseBiome((pos.u() >> 2) & 3, (pos.v() >> 2) & 3, (pos.w() >> 2) & 3);
    }

    /** The chunk source. */
    public abstract IChunkProvider T();
}
