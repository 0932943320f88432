// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class NBTTagList extends ArrayList<NBTBase> implements NBTBase {
    private static final NBTTagType<NBTTagList> TYPE = new NBTTagType<>("LIST");

    @Override
    public NBTTagType<?> c() {
        return TYPE;
    }

    @Override
    public NBTBase copy() {
        NBTTagList copy = new NBTTagList();
        forEach(tag -> copy.add(tag.copy()));
        return copy;
    }

    @Override
    public String toString() {
        return stream().map(String::valueOf).collect(Collectors.joining(",", "[", "]"));
    }
}
