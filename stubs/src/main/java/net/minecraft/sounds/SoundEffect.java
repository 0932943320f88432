// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.sounds;

import net.minecraft.resources.MinecraftKey;

public record SoundEffect(MinecraftKey location) {
    /** A sound heard over the usual range. */
    public static SoundEffect a(MinecraftKey location) {
        return new SoundEffect(location);
    }

    /** The key. */
    public MinecraftKey a() {
        return location;
    }
}
