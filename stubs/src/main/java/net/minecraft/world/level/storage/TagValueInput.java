// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.storage;

import java.util.Optional;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ProblemReporter;

/** Reads from an NBT compound. */
public final class TagValueInput {
    private TagValueInput() {
    }

    public static ValueInput createGlobal(ProblemReporter reporter, NBTTagCompound tag) {
        return new ValueInput() {
            @Override
            public int getIntOr(String key, int fallback) {
                return tag.e(key).orElse(fallback);
            }

            @Override
            public Optional<NBTTagCompound> compound(String key) {
                return tag.m(key);
            }
        };
    }
}
