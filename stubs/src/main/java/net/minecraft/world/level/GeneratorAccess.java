// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.IBlockData;

/** Read and change the blocks of a world. */
public interface GeneratorAccess {
    /** getBlockState */
    IBlockData a_(BlockPosition position);

    /** setBlock: true when the state changed */
    boolean a(BlockPosition position, IBlockData state, int flags, int recursionLeft);

    /** scheduleTick of a block */
    void a(BlockPosition position, Block block, int delay);
}
