// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPosition;
import net.minecraft.network.protocol.Packet;

/** A level event (sound or particles) at a block: its type and data. */
public record PacketPlayOutWorldEvent(int a, BlockPosition b, int c, boolean d) implements Packet<Object> {
}
