// Small working replacement for WorldGuard (outside plug-in): only the members this project and its tests call.
package com.sk89q.worldguard.protection.regions;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.flags.Flag;

/** A box of blocks, corners included, and the flags an admin set on it. */
public class ProtectedCuboidRegion {
    private final String id;
    private final BlockVector3 min;
    private final BlockVector3 max;
    private final Map<Flag<?>, Object> flags = new HashMap<>();

    public ProtectedCuboidRegion(String id, BlockVector3 pt1, BlockVector3 pt2) {
        this.id = id;
        this.min = new BlockVector3(Math.min(pt1.x(), pt2.x()), Math.min(pt1.y(), pt2.y()), Math.min(pt1.z(), pt2.z()));
        this.max = new BlockVector3(Math.max(pt1.x(), pt2.x()), Math.max(pt1.y(), pt2.y()), Math.max(pt1.z(), pt2.z()));
    }

    public String getId() {
        return id;
    }

    public boolean contains(BlockVector3 pt) {
        return pt.x() >= min.x() && pt.x() <= max.x() && pt.y() >= min.y() && pt.y() <= max.y()
                && pt.z() >= min.z() && pt.z() <= max.z();
    }

    public <T> void setFlag(Flag<T> flag, T value) {
        if (value == null)
            flags.remove(flag);
        else
            flags.put(flag, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getFlag(Flag<T> flag) {
        return (T) flags.get(flag);
    }
}
