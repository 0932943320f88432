// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.block.state.properties;

/** Top, bottom. */
public enum BlockPropertyHalf {
    a, b
}
