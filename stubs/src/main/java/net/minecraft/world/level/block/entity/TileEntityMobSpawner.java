// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPosition;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.level.MobSpawnerAbstract;
import net.minecraft.world.level.World;

public class TileEntityMobSpawner extends TileEntity {
    private final MobSpawnerAbstract spawner = new MobSpawnerAbstract();

    public TileEntityMobSpawner(World level, BlockPosition position) {
        super(level, position);
    }

    /** getSpawner */
    public MobSpawnerAbstract c() {
        return spawner;
    }

    @Override
    protected void save(NBTTagCompound tag) {
        spawner.save(tag);
    }
}
