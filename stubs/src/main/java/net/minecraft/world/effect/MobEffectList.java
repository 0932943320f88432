// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.effect;

import net.minecraft.resources.MinecraftKey;

/** A kind of effect. */
public record MobEffectList(MinecraftKey id) {
}
