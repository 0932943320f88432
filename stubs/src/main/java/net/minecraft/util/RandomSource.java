// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private final Random random;

    private RandomSource(long seed) {
        random = new Random(seed);
    }

    public static RandomSource create(long seed) {
        return new RandomSource(seed);
    }

    /** The next int from 0 to bound - 1; a bound below 1 throws. */
    public int a(int bound) {
        return random.nextInt(bound);
    }

    /** The next float from 0 to 1. */
    public float i() {
        return random.nextFloat();
    }

    /** The next double from 0 to 1. */
    public double j() {
        return random.nextDouble();
    }

    /** The next long. */
    public long g() {
        return random.nextLong();
    }
}
