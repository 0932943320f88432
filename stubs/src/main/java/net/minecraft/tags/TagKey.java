// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.tags;

import net.minecraft.resources.MinecraftKey;

public record TagKey<T>(MinecraftKey location) {
}
