// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPosition;
import net.minecraft.network.protocol.Packet;

public record PacketPlayOutOpenSignEditor(BlockPosition b, boolean e) implements Packet<Object> {
}
