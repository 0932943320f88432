// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.core;

/** Down, up, north, south, west, east. */
public enum EnumDirection {
    a(EnumAxis.b, 0, -1, 0), b(EnumAxis.b, 0, 1, 0), c(EnumAxis.c, 0, 0, -1), d(EnumAxis.c, 0, 0, 1), e(EnumAxis.a, -1, 0, 0), f(EnumAxis.a, 1, 0, 0);

    private final EnumAxis axis;
    final int dx;
    final int dy;
    final int dz;

    EnumDirection(EnumAxis axis, int dx, int dy, int dz) {
        this.axis = axis;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    /** The opposite direction. */
    public EnumDirection g() {
        return values()[ordinal() ^ 1];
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
