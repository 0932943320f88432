// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.IChunkProvider;

public class ChunkProviderServer extends IChunkProvider {
    /** The chunk map. */
    public final PlayerChunkMap a;

    public ChunkProviderServer(WorldServer level) {
        this.a = new PlayerChunkMap(level);
    }
}
