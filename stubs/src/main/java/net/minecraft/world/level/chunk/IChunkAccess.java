// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.chunk;

import org.bukkit.craftbukkit.v1_21_R5.persistence.CraftPersistentDataContainer;

public abstract class IChunkAccess {
    /** The chunk's persistent data, kept by the host. */
    public final CraftPersistentDataContainer persistentDataContainer = new CraftPersistentDataContainer();
}
