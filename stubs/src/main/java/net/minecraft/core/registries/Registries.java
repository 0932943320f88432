// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.core.registries;

import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;

public class Registries {
    public static final MinecraftKey ROOT = MinecraftKey.a("root");
    /** Jukebox songs. */
    public static final ResourceKey<Object> ba = new ResourceKey<>(ROOT, MinecraftKey.a("jukebox_song"));
}
