// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T a();

    /** A holder of a value that is not in a registry. */
    static <T> Holder<T> a(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T a) implements Holder<T> {
    }

    /** A registered value: its key and value. */
    record c<T>(ResourceKey<T> h, T a) implements Holder<T> {
    }
}
