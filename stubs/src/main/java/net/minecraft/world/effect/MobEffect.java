// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/** An effect instance. */
public record MobEffect(Holder<MobEffectList> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
}
