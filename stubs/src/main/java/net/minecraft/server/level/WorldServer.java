// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.server.level;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.level.World;

public class WorldServer extends World {
    private final List<EntityPlayer> players = new CopyOnWriteArrayList<>();
    private final ChunkProviderServer chunkSource = new ChunkProviderServer(this);

    /** The players in this world. */
    public List<EntityPlayer> A() {
        return players;
    }

    /** The chunk source. */
    public ChunkProviderServer n() {
        return chunkSource;
    }

    @Override
    public ChunkProviderServer T() {
        return chunkSource;
    }
}
