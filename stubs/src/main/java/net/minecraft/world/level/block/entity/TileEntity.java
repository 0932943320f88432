// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.level.World;

public abstract class TileEntity {
    private final World level;
    private final BlockPosition position;

    protected TileEntity(World level, BlockPosition position) {
        this.level = level;
        this.position = position;
    }

    /** getLevel */
    public World i() {
        return level;
    }

    /** getBlockPos */
    public BlockPosition aA_() {
        return position;
    }

    /** Saves the tile entity's data. */
    public NBTTagCompound b(HolderLookup.a registries) {
        NBTTagCompound tag = new NBTTagCompound();
        save(tag);
        return tag;
    }

    protected abstract void save(NBTTagCompound tag);
}
