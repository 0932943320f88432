// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.BiomeBase;

/** A 16-block-tall section; biomes are kept per 4x4x4 cell. */
public class ChunkSection {
    private final Holder<BiomeBase>[] biomes;

    @SuppressWarnings("unchecked")
    public ChunkSection(Holder<BiomeBase> biome) {
        this.biomes = new Holder[64];
        java.util.Arrays.fill(biomes, biome);
    }

    public void setBiome(int x, int y, int z, Holder<BiomeBase> biome) {
        biomes[(y << 4) | (z << 2) | x] = biome;
    }

    public Holder<BiomeBase> getNoiseBiome(int x, int y, int z) {
        return biomes[(y << 4) | (z << 2) | x];
    }
}
