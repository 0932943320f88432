// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5.block.data;

import net.minecraft.world.level.block.state.IBlockData;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_21_R5.block.CraftBlockState;
import org.bukkit.craftbukkit.v1_21_R5.util.CraftMagicNumbers;

public class CraftBlockData implements BlockData {
    private final IBlockData state;

    public CraftBlockData(IBlockData state) {
        this.state = state;
    }

    public IBlockData getState() {
        return state;
    }

    @Override
    public Material getMaterial() {
        return CraftMagicNumbers.getMaterial(state.b());
    }

    public CraftBlockState createBlockState() {
        return new CraftBlockState(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftBlockData other && other.state.equals(state);
    }

    @Override
    public int hashCode() {
        return state.hashCode();
    }
}
