// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.material;

import net.minecraft.world.level.World;

public class FluidType {
    public static final FluidType EMPTY = new FluidType(0);
    public static final FluidType WATER = new FluidType(5);
    public static final FluidType LAVA = new FluidType(30);

    private final int tickDelay;

    FluidType(int tickDelay) {
        this.tickDelay = tickDelay;
    }

    /** getTickDelay */
    public int a(World level) {
        return tickDelay;
    }
}
