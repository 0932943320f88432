// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5.block;

import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.v1_21_R5.block.data.CraftBlockData;

/** A block's state, not placed anywhere. */
public class CraftBlockState implements BlockState {
    private final CraftBlockData data;

    public CraftBlockState(CraftBlockData data) {
        this.data = data;
    }

    @Override
    public Material getType() {
        return data.getMaterial();
    }
}
