// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity;

/** An entity's dimensions: width, height. */
public record EntitySize(float a, float b) {
}
