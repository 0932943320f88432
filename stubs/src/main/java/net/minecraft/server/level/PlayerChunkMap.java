// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.network.protocol.game.ClientboundChunksBiomesPacket;
import net.minecraft.world.level.chunk.Chunk;

public class PlayerChunkMap {
    private final WorldServer level;

    public PlayerChunkMap(WorldServer level) {
        this.level = level;
    }

    /** Resends the biomes of the chunks to the level's players. */
    public void b(List<Chunk> chunks) {
        ClientboundChunksBiomesPacket packet = new ClientboundChunksBiomesPacket(List.copyOf(chunks));
        for (EntityPlayer player : level.A())
            player.g.b(packet);
    }
}
