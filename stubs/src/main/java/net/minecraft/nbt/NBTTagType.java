// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.nbt;

/** The type of a tag; one instance per type. */
public final class NBTTagType<T extends NBTBase> {
    private final String name;

    NBTTagType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
