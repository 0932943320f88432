// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.core.EnumDirection;
import net.minecraft.world.level.block.state.properties.BlockStateEnum;
import net.minecraft.world.level.block.state.properties.IBlockState;

/** A block that faces one horizontal way. */
public class BlockFacingHorizontal extends Block {
    /** facing */
    public static final BlockStateEnum<EnumDirection> f = new BlockStateEnum<>("facing", EnumDirection.c);

    public BlockFacingHorizontal(String key, IBlockState<?>... properties) {
        super(key, SoundEffectType.STONE, properties);
    }
}
