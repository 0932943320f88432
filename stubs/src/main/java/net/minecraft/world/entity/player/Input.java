// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity.player;

/** The steering keys: forward, backward, left, right, jump, shift, sprint. */
public record Input(boolean a, boolean b, boolean c, boolean d, boolean e, boolean f, boolean g) {
}
