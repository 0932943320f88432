// Small working replacement for WorldEdit (outside plug-in): only the members this project and its tests call.
package com.sk89q.worldedit.util;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

/** A position in a world. */
public record Location(World getExtent, double getX, double getY, double getZ) {
    public BlockVector3 toBlockPoint() {
        return BlockVector3.at(getX, getY, getZ);
    }
}
