// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.player.Input;
import net.minecraft.network.protocol.Packet;

public record PacketPlayInSteerVehicle(Input b) implements Packet<Object> {
}
