// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.chunk.Chunk;

public record ClientboundChunksBiomesPacket(List<Chunk> chunks) implements Packet<Object> {
}
