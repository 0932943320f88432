// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world;

/** Main hand, off hand. */
public enum EnumHand {
    a, b
}
