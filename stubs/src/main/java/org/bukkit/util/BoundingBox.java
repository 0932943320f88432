// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.util;

public record BoundingBox(double getMinX, double getMinY, double getMinZ, double getMaxX, double getMaxY, double getMaxZ) {
}
