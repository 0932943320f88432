// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.util.RandomSource;
import net.minecraft.network.protocol.game.PacketPlayOutWorldEvent;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.BiomeBase;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.TileEntity;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.level.chunk.Chunk;
import net.minecraft.world.level.chunk.IChunkProvider;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidType;

import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;

public abstract class World implements GeneratorAccess {
    /** The block and fluid ticks scheduled, in order. */
    public final List<ScheduledTick> scheduledTicks = new CopyOnWriteArrayList<>();
    private final HolderLookup.a registries = new HolderLookup.a() {
    };
    private CraftWorld world;
    private final Map<Long, Chunk> chunks = new HashMap<>();
    /** The level's random source. */
    public final RandomSource A = RandomSource.create(System.nanoTime());

    public record ScheduledTick(BlockPosition position, Object type, int delay) {
    }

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
    public synchronized Chunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent(((long) x << 32) | (z & 0xFFFFFFFFL), k -> new Chunk(this, x, z));
    }

    /** The chunks loaded so far. */
    public synchronized List<Chunk> getLoadedChunks() {
        return List.copyOf(chunks.values());
    }

    /** The chunk that holds the position. */
    public Chunk chunkAt(BlockPosition position) {
        return getChunkAt(position.u() >> 4, position.w() >> 4);
    }

    /** The chunk that holds the position. */
    public Chunk A(BlockPosition position) {
        return chunkAt(position);
    }

    /** getBlockEntity: made when missing for a block that keeps one. */
    public TileEntity c_(BlockPosition position) {
        return chunkAt(position).a(position, Chunk.EnumTileEntityState.a);
    }

    /** The biome at a block. */
    public Holder<BiomeBase> v(BlockPosition pos) {
        Chunk chunk = getChunkAt(pos.u() >> 4, pos.w() >> 4);
        return chunk.b(chunk.f(pos.v())).getNoiseBiome((pos.u() >> 2) & 3, (pos.v() >> 2) & 3, (pos.w() >> 2) & 3);
    }

    /** The chunk source. */
    public abstract IChunkProvider T();

    @Override
    public IBlockData a_(BlockPosition position) {
        return chunkAt(position).a_(position);
    }

    @Override
    public boolean a(BlockPosition position, IBlockData state, int flags, int recursionLeft) {
        return chunkAt(position).a(position, state, flags) != null;
    }

    /** removeBlock */
    public boolean a(BlockPosition position, boolean isMoving) {
        return a(position, Blocks.a.m(), 3, 512);
    }

    @Override
    public void a(BlockPosition position, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(new BlockPosition(position.u(), position.v(), position.w()), block, delay));
    }

    /** scheduleTick of a fluid */
    public void a(BlockPosition position, FluidType fluid, int delay) {
        scheduledTicks.add(new ScheduledTick(new BlockPosition(position.u(), position.v(), position.w()), fluid, delay));
    }

    /** getFluidState */
    public Fluid b_(BlockPosition position) {
        return a_(position).fluid();
    }

    /** registryAccess */
    public HolderLookup.a K_() {
        return registries;
    }

    /** Sets the block with the flags. */
    public boolean a(BlockPosition position, IBlockData state, int flags) {
        return a(position, state, flags, 512);
    }

    /** Breaks the block: it becomes air (or its fluid). */
    public boolean b(BlockPosition position, boolean drop) {
        return a(position, a_(position).y().g(), 3);
    }

    /** Sends a level event at the block to the level's players. */
    public void c(int type, BlockPosition position, int data) {
        if (this instanceof WorldServer level)
            for (EntityPlayer player : level.A())
                player.g.b(new PacketPlayOutWorldEvent(type, position, data, false));
    }

    /** Tells the players that see the entity of an event of it. */
    public void a(Entity entity, byte event) {
    }

    public WorldServer getMinecraftWorld() {
        return (WorldServer) this;
    }
}
