// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.MinecraftKey;

public class SoundEffects {
    /** The eating sound. */
    public static final Holder<SoundEffect> kQ = Holder.a(SoundEffect.a(MinecraftKey.a("entity.generic.eat")));
}
