// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.core;

/** A block position; equal positions are equal whether mutable or not. */
public class BlockPosition {
    protected int x;
    protected int y;
    protected int z;

    public BlockPosition(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getX */
    public int u() {
        return x;
    }

    /** getY */
    public int v() {
        return y;
    }

    /** getZ */
    public int w() {
        return z;
    }

    /** The neighbouring position in the given direction. */
    /** The position below. */
    public BlockPosition e() {
        return new BlockPosition(x, y - 1, z);
    }

    public BlockPosition a(EnumDirection direction) {
        return new BlockPosition(x + direction.dx, y + direction.dy, z + direction.dz);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPosition p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPosition{x=" + x + ", y=" + y + ", z=" + z + "}";
    }

    public static class MutableBlockPosition extends BlockPosition {
        public MutableBlockPosition() {
            super(0, 0, 0);
        }

        /** Moves to the neighbour of the given position in the given direction. */
        public MutableBlockPosition a(BlockPosition position, EnumDirection direction) {
            x = position.x + direction.dx;
            y = position.y + direction.dy;
            z = position.z + direction.dz;
            return this;
        }
    }
}
