// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.nbt;

/** A value of the server's tag format; toString gives it as text (SNBT). */
public interface NBTBase {
    NBTBase copy();

    /** The tag's type. */
    NBTTagType<?> c();
}
