// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.core;

/** Rotations in degrees around x, y and z. */
public record Vector3f(float a, float b, float c) {
}
