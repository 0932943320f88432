// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.protocol.game;

import java.util.Set;

import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.network.protocol.Packet;

public record PacketPlayOutEntityTeleport(int b, PositionMoveRotation e, Set<?> f, boolean g) implements Packet<Object> {
}
