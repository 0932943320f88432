// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** An entity event: the entity id and the event. */
public record PacketPlayOutEntityStatus(int a, byte b) implements Packet<Object> {
}
