// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.nbt;

public record NBTTagString(String value) implements NBTBase {
    public static final NBTTagType<NBTTagString> a = new NBTTagType<>("STRING");

    @Override
    public NBTTagType<?> c() {
        return a;
    }

    @Override
    public NBTBase copy() {
        return this;
    }

    @Override
    public String toString() {
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
