// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.item.consume_effects;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEffect;

public record PlaySoundConsumeEffect(Holder<SoundEffect> sound) implements ConsumeEffect {
}
