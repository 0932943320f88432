// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.phys;

public class Vec3D {
    public final double d;
    public final double e;
    public final double f;

    /** Zero. */
    public static final Vec3D c_2 = new Vec3D(0, 0, 0);

    public Vec3D(double x, double y, double z) {
        this.d = x;
        this.e = y;
        this.f = z;
    }

    /** x */
    public double a() {
        return d;
    }

    /** y */
    public double b() {
        return e;
    }

    /** z */
    public double c() {
        return f;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3D v && v.d == d && v.e == e && v.f == f;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(d, e, f);
    }

    @Override
    public String toString() {
        return "(" + d + ", " + e + ", " + f + ")";
    }
}
