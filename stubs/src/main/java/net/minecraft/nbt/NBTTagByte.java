// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.nbt;

/** The type of the byte number tags (an NBTNumber holding a Byte). */
public final class NBTTagByte {
    public static final NBTTagType<NBTNumber> a = new NBTTagType<>("BYTE");

    private NBTTagByte() {
    }
}
