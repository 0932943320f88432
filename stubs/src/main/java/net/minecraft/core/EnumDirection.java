// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.core;

/** Down, up, north, south, west, east. */
public enum EnumDirection {
    a(EnumAxis.b), b(EnumAxis.b), c(EnumAxis.c), d(EnumAxis.c), e(EnumAxis.a), f(EnumAxis.a);

    private final EnumAxis axis;

    EnumDirection(EnumAxis axis) {
        this.axis = axis;
    }

    /** The axis. */
    public EnumAxis o() {
        return axis;
    }

    /** X, Y, Z. */
    public enum EnumAxis {
        a, b, c;

        /** Whether the axis is horizontal. */
        public boolean d() {
            return this != b;
        }
    }
}
