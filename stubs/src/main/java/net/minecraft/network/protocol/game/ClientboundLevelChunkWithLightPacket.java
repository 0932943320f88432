// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.protocol.game;

import java.util.BitSet;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.chunk.Chunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class ClientboundLevelChunkWithLightPacket implements Packet<Object> {
    public final int x;
    public final int z;

    public ClientboundLevelChunkWithLightPacket(Chunk chunk, LevelLightEngine lightEngine, BitSet skyLight, BitSet blockLight) {
        this.x = chunk.locX;
        this.z = chunk.locZ;
    }
}
