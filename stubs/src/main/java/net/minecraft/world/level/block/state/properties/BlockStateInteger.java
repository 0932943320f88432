// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.block.state.properties;

public class BlockStateInteger extends IBlockState<Integer> {
    public final int max;

    public BlockStateInteger(String name, int initial, int max) {
        super(name, initial);
        this.max = max;
    }
}
