// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.resources.MinecraftKey;

public final class MobEffects {
    /** Mining fatigue. */
    public static final Holder<MobEffectList> d = Holder.a(new MobEffectList(MinecraftKey.a("mining_fatigue")));

    private MobEffects() {
    }
}
