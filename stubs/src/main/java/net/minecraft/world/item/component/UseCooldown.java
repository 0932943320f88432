// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.item.component;

import java.util.Optional;

import net.minecraft.resources.MinecraftKey;

public record UseCooldown(float seconds, Optional<MinecraftKey> cooldownGroup) {
}
