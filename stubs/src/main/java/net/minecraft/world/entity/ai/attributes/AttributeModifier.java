// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.MinecraftKey;

/** A modifier: its id and amount. */
public record AttributeModifier(MinecraftKey a, double b) {
}
