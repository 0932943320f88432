// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.resources.MinecraftKey;

public record AdventureModePredicate(List<MinecraftKey> blocks) {
}
