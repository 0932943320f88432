// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.phys;

/** A box: min x, y, z, then max x, y, z. */
public record AxisAlignedBB(double a, double b, double c, double d, double e, double f) {
}
