// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.EnumDirection;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidType;

/** A fluid block (water, lava). */
public class BlockFluids extends Block {
    /** The directions a fluid flows to: down, south, north, east, west. */
    public static final List<EnumDirection> e = List.of(EnumDirection.a, EnumDirection.d, EnumDirection.c, EnumDirection.f, EnumDirection.e);

    public final Fluid fluid;

    BlockFluids(String key, FluidType type) {
        super(key, SoundEffectType.STONE);
        this.fluid = new Fluid(type);
    }
}
