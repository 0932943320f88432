// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.NBTNumber;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ProblemReporter;

/** Writes into an NBT compound. */
public final class TagValueOutput implements ValueOutput {
    private final NBTTagCompound tag;

    private TagValueOutput(NBTTagCompound tag) {
        this.tag = tag;
    }

    public static TagValueOutput createWrappingGlobal(ProblemReporter reporter, NBTTagCompound tag) {
        return new TagValueOutput(tag);
    }

    @Override
    public void putString(String key, String value) {
        tag.a(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        tag.a(key, new NBTNumber(value));
    }
}
