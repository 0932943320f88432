// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.World;
import net.minecraft.world.level.biome.BiomeBase;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.TileEntity;
import net.minecraft.world.level.block.state.IBlockData;

/** A loaded chunk from y -64 to 319, its biomes plains until set; its blocks (unset positions are air) with their tile entities. */
public class Chunk extends IChunkAccess {
    public final int locX;
    public final int locZ;
    /** The level. */
    public final World r;
    private final ChunkSection[] sections = new ChunkSection[24];
    private final Map<BlockPosition, IBlockData> states = new HashMap<>();
    private final Map<BlockPosition, TileEntity> tileEntities = new HashMap<>();
    private boolean unsaved;

    public Chunk(World level, int locX, int locZ) {
        this.r = level;
        this.locX = locX;
        this.locZ = locZ;
        Holder<BiomeBase> plains = MinecraftServer.getServer().ba().f(Registries.aK)
                .a(ResourceKey.a(Registries.aK, MinecraftKey.a("minecraft", "plains"))).orElseThrow();
        for (int i = 0; i < sections.length; i++)
            sections[i] = new ChunkSection(plains);
    }

    public enum EnumTileEntityState {
        /** IMMEDIATE: made when missing */
        a,
        b,
        c
    }

    /** The level. */
    public World I() {
        return r;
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

    private static BlockPosition immutable(BlockPosition position) {
        return new BlockPosition(position.u(), position.v(), position.w());
    }

    /** getBlockState */
    public synchronized IBlockData a_(BlockPosition position) {
        return states.getOrDefault(position, Blocks.a.m());
    }

    /** setBlockState: the previous state, or null when nothing changed; a block change drops the old tile entity. */
    public synchronized IBlockData a(BlockPosition position, IBlockData state, int flags) {
        IBlockData old = a_(position);
        if (old.equals(state))
            return null;
        BlockPosition key = immutable(position);
        if (state.l())
            states.remove(key);
        else
            states.put(key, state);
        if (old.b() != state.b())
            tileEntities.remove(key);
        return old;
    }

    /** getBlockEntity: with IMMEDIATE, made for a block that keeps one. */
    public synchronized TileEntity a(BlockPosition position, EnumTileEntityState creation) {
        TileEntity tile = tileEntities.get(position);
        if (tile == null && creation == EnumTileEntityState.a) {
            tile = a_(position).b().createTile(r, immutable(position));
            if (tile != null)
                tileEntities.put(immutable(position), tile);
        }
        return tile;
    }

    /** setBlockEntity */
    public synchronized void a(TileEntity tile) {
        tileEntities.put(tile.aA_(), tile);
    }
}
