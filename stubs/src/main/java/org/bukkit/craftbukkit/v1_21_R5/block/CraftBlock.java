// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5.block;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;
import net.minecraft.world.level.GeneratorAccess;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R5.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_21_R5.util.CraftMagicNumbers;

/** A position in a world; reads and changes the world's block there. */
public class CraftBlock implements Block {
    private final CraftWorld world;
    private final int x;
    private final int y;
    private final int z;

    public CraftBlock(CraftWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public GeneratorAccess getHandle() {
        return world.getHandle();
    }

    public BlockPosition getPosition() {
        return new BlockPosition(x, y, z);
    }

    @Override
    public CraftWorld getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Material getType() {
        return CraftMagicNumbers.getMaterial(world.getHandle().a_(getPosition()).b());
    }

    @Override
    public void setType(Material type) {
        world.getHandle().a(getPosition(), CraftMagicNumbers.getBlock(type).m(), 3, 512);
    }

    @Override
    public BlockData getBlockData() {
        return new CraftBlockData(world.getHandle().a_(getPosition()));
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    /** Full sky light when only air is above the block up to the world's top, none otherwise. */
    @Override
    public byte getLightFromSky() {
        // Only whether air lies straight above is checked, unlike the server's light engine, which
        // gives levels from 0 to 15 and lets sky light spread sideways and through see-through
        // blocks.
        for (int above = y + 1; above < 320; above++)
            if (!world.getHandle().a_(new BlockPosition(x, above, z)).l())
                return 0;
        return 15;
    }

    @Override
    public Chunk getChunk() {
        return world.getChunkAt(x >> 4, z >> 4);
    }

    /** Breaks the block (it becomes air); false for air. */
    @Override
    public boolean breakNaturally() {
        if (world.getHandle().a_(getPosition()).l())
            return false;
        return world.getHandle().a(getPosition(), false);
    }

    @Override
    public String toString() {
        return "CraftBlock{" + getType() + " at " + x + "," + y + "," + z + "}";
    }

    @Override
    public CraftBlock getRelative(BlockFace face) {
        return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }

    /** The server direction of a face. */
    public static EnumDirection blockFaceToNotch(BlockFace face) {
        return switch (face) {
            case DOWN -> EnumDirection.a;
            case UP -> EnumDirection.b;
            case NORTH -> EnumDirection.c;
            case SOUTH -> EnumDirection.d;
            case WEST -> EnumDirection.e;
            case EAST -> EnumDirection.f;
        };
    }
}
