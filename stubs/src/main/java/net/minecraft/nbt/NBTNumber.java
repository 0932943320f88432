// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.nbt;

/** A number tag (byte, short, int, long, float or double: the boxed type says which). */
public record NBTNumber(Number value) implements NBTBase {
    @Override
    public NBTBase copy() {
        return this;
    }

    @Override
    public NBTTagType<?> c() {
        return value instanceof Byte ? NBTTagByte.a : value instanceof Short ? NBTTagShort.a : value instanceof Integer ? NBTTagInt.a
                : value instanceof Float ? NBTTagFloat.b : value instanceof Double ? NBTTagDouble.b : LONG;
    }

    private static final NBTTagType<NBTNumber> LONG = new NBTTagType<>("LONG");

    @Override
    public String toString() {
        String suffix = value instanceof Byte ? "b" : value instanceof Short ? "s" : value instanceof Long ? "L" : value instanceof Float ? "f" : value instanceof Double ? "d" : "";
        return value + suffix;
    }
}
