// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.nbt;

/** The type of the double number tags (an NBTNumber holding a Double). */
public final class NBTTagDouble {
    public static final NBTTagType<NBTNumber> b = new NBTTagType<>("DOUBLE");

    private NBTTagDouble() {
    }
}
