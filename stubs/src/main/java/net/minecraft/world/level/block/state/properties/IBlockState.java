// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.block.state.properties;

/** A block state property, with the value a block's default state gives it. */
public class IBlockState<T extends Comparable<T>> {
    public final String name;
    public final T initial;

    protected IBlockState(String name, T initial) {
        this.name = name;
        this.initial = initial;
    }

    @Override
    public String toString() {
        return name;
    }
}
