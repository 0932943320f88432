// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.nbt;

/** The type of the float number tags (an NBTNumber holding a Float). */
public final class NBTTagFloat {
    public static final NBTTagType<NBTNumber> b = new NBTTagType<>("FLOAT");

    private NBTTagFloat() {
    }
}
