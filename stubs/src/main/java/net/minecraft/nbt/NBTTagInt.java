// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.nbt;

/** The type of the int number tags (an NBTNumber holding a Int). */
public final class NBTTagInt {
    public static final NBTTagType<NBTNumber> a = new NBTTagType<>("INT");

    private NBTTagInt() {
    }
}
