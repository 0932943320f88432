// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.core.component;

import java.util.function.Function;

import net.minecraft.nbt.NBTBase;

/** A kind of item component; the decoder reads its value from tag form (null when it has none). */
public record DataComponentType<T>(String id, Function<NBTBase, T> decoder) {
    @Override
    public String toString() {
        return id;
    }
}
