// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3D;

public record PositionMoveRotation(Vec3D a, Vec3D b, float c, float d) {
}
