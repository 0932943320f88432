// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.storage;

import java.util.Optional;

import net.minecraft.nbt.NBTTagCompound;

/** Data read when something loads. */
public interface ValueInput {
    int getIntOr(String key, int fallback);

    Optional<NBTTagCompound> compound(String key);
}
