// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;

public interface IRegistry<T> {
    /** The holder registered under the key. */
    Optional<Holder.c<T>> a(ResourceKey<T> key);

    /** The key of a registered value, or null. */
    MinecraftKey b(T value);

    /** wrapAsHolder: the value with its registered key. */
    default Holder<T> e(T value) {
        return new Holder.c<>(new ResourceKey<>(MinecraftKey.a("root"), b(value)), value);
    }
}
