// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.IBlockData;

/** The fluid at a position. */
public class Fluid {
    public static final Fluid EMPTY = new Fluid(FluidType.EMPTY);

    private final FluidType type;

    public Fluid(FluidType type) {
        this.type = type;
    }

    /** isEmpty */
    public boolean c() {
        return type == FluidType.EMPTY;
    }

    /** The block of this fluid: air for none. */
    public IBlockData g() {
        return type == FluidType.WATER ? Blocks.get("water").m() : type == FluidType.LAVA ? Blocks.get("lava").m() : Blocks.a.m();
    }

    /** getType */
    public FluidType a() {
        return type;
    }
}
