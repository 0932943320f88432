/*
 * Holds a mutable x, y, z position that is compared by its exact coordinate values.
 */
package itemsadder.packet;

/**
 * A position of a virtual entity.
 */
public class PositionSnapshot {
    public double x;
    public double y;
    public double z;

    public PositionSnapshot(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public PositionSnapshot copy() {
        return new PositionSnapshot(x, y, z);
    }

    @Override
    public boolean equals(Object o) {
        // This uses exact double comparison, so any difference at all makes positions unequal. The
        // fields are public, so changing one changes the hash of a stored key.
        return o instanceof PositionSnapshot p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(x, y, z);
    }
}
