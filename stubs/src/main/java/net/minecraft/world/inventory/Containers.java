// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.inventory;

import net.minecraft.resources.MinecraftKey;

/** A kind of container window. */
public record Containers<T>(MinecraftKey id) {
}
