// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity;

import net.minecraft.resources.MinecraftKey;

public record EntityTypes<T>(MinecraftKey id) {
}
