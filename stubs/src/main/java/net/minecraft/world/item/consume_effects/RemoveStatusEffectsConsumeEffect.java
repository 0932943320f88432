// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.item.consume_effects;

import net.minecraft.core.HolderSet;
import net.minecraft.world.effect.MobEffectList;

public record RemoveStatusEffectsConsumeEffect(HolderSet<MobEffectList> effects) implements ConsumeEffect {
}
