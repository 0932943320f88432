// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.block.state.properties;

public class BlockStateBoolean extends IBlockState<Boolean> {
    public BlockStateBoolean(String name) {
        super(name, false);
    }
}
