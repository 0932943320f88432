// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.nbt;

/** The type of the short number tags (an NBTNumber holding a Short). */
public final class NBTTagShort {
    public static final NBTTagType<NBTNumber> a = new NBTTagType<>("SHORT");

    private NBTTagShort() {
    }
}
