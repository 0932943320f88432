// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.material;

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

    /** getType */
    public FluidType a() {
        return type;
    }
}
