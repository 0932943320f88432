// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.item.alchemy;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;

/** Potion, custom colour, custom effects, custom name. */
public record PotionContents(Optional<Holder<PotionRegistry>> e, Optional<Integer> f, List<MobEffect> d, Optional<String> g) {
    /** No potion. */
    public static final PotionContents a = new PotionContents(Optional.empty(), Optional.empty(), List.of(), Optional.empty());
}
