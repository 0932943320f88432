// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.item.equipment.trim;

import net.minecraft.resources.MinecraftKey;

public record ArmorTrim(MinecraftKey material, MinecraftKey pattern) {
}
