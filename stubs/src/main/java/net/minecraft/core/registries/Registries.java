// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.core.registries;

import net.minecraft.core.IRegistry;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.BiomeBase;

public class Registries {
    public static final MinecraftKey ROOT = MinecraftKey.a("root");
    /** Jukebox songs. */
    public static final ResourceKey<Object> ba = new ResourceKey<>(ROOT, MinecraftKey.a("jukebox_song"));
    /** Biomes. */
    public static final ResourceKey<IRegistry<BiomeBase>> aK = new ResourceKey<>(ROOT, MinecraftKey.a("worldgen/biome"));
}
