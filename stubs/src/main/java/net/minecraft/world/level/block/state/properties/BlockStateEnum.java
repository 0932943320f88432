// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.block.state.properties;

/** A property whose values are an enum's constants. */
public class BlockStateEnum<T extends Enum<T>> extends IBlockState<T> {
    public BlockStateEnum(String name, T initial) {
        super(name, initial);
    }
}
