// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.core;

/** Integer x, y, z. */
public record BaseBlockPosition(int e, int f, int g) {
}
