// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.util;

public final class MathHelper {
    private MathHelper() {
    }

    /** Degrees packed into 256 steps per turn. */
    public static byte g(float degrees) {
        return (byte) Math.floor(degrees * 256.0F / 360.0F);
    }
}
