// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.resources;

/** The key of an entry in a registry; registries themselves are keyed under "minecraft:root". */
public record ResourceKey<T>(MinecraftKey registry, MinecraftKey location) {
    public static <T> ResourceKey<T> a(ResourceKey<?> registry, MinecraftKey location) {
        return new ResourceKey<>(registry.location(), location);
    }

    /** The entry's id. */
    public MinecraftKey a() {
        return location;
    }
}
