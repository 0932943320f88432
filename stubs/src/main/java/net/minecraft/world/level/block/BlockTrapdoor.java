// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockPropertyHalf;
import net.minecraft.world.level.block.state.properties.BlockStateEnum;

public class BlockTrapdoor extends BlockFacingHorizontal {
    /** half */
    public static final BlockStateEnum<BlockPropertyHalf> c = new BlockStateEnum<>("half", BlockPropertyHalf.b);

    public BlockTrapdoor(String key) {
        super(key, f, c);
    }
}
