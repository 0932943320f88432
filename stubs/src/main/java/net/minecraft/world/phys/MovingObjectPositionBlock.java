// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;

/** Where a block was hit: the exact point, the face and the block. */
public record MovingObjectPositionBlock(Vec3D location, EnumDirection direction, BlockPosition blockPos, boolean inside) {
}
