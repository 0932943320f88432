// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.item.component;

import net.minecraft.nbt.NBTTagCompound;

/** Free-form tag data on an item. */
public final class CustomData {
    private final NBTTagCompound tag;

    private CustomData(NBTTagCompound tag) {
        this.tag = tag;
    }

    public static CustomData a(NBTTagCompound tag) {
        return new CustomData(tag.copy());
    }

    /** Whether the key is present. */
    public boolean a(String key) {
        return tag.b(key);
    }

    /** The tag itself, not a copy. */
    public NBTTagCompound e() {
        return tag;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomData other && tag.equals(other.tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
