// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.World;
import net.minecraft.world.level.biome.BiomeBase;

/** A loaded chunk from y -64 to 319, its biomes plains until set. */
public class Chunk {
    public final int locX;
    public final int locZ;
    private final World level;
    private final ChunkSection[] sections = new ChunkSection[24];
    private boolean unsaved;

    public Chunk(World level, int locX, int locZ) {
        this.level = level;
        this.locX = locX;
        this.locZ = locZ;
        Holder<BiomeBase> plains = MinecraftServer.getServer().ba().f(Registries.aK)
                .a(ResourceKey.a(Registries.aK, MinecraftKey.a("minecraft", "plains"))).orElseThrow();
        for (int i = 0; i < sections.length; i++)
            sections[i] = new ChunkSection(plains);
    }

    /** The level. */
    public World I() {
        return level;
    }

    /** The section at an index. */
    public ChunkSection b(int index) {
        return sections[index];
    }

    /** The index of the section holding block y. */
    public int f(int y) {
        return (y >> 4) + 4;
    }

    /** Marks the chunk unsaved. */
    public void i() {
        unsaved = true;
    }

    public boolean isUnsaved() {
        return unsaved;
    }
}
