// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5;

import java.util.Locale;

import net.minecraft.sounds.SoundEffect;

import org.bukkit.Sound;

public final class CraftSound {
    private CraftSound() {
    }

    /** "block.stone.break" is BLOCK_STONE_BREAK. */
    public static Sound minecraftToBukkit(SoundEffect sound) {
        return Sound.valueOf(sound.location().path().replace('.', '_').toUpperCase(Locale.ROOT));
    }
}
