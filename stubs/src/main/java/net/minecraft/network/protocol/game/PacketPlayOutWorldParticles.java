// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

import org.bukkit.Particle;

/** Particles shown at a position. */
public record PacketPlayOutWorldParticles(Particle particle, double x, double y, double z, double offsetX, double offsetY, double offsetZ, double speed, int count) implements Packet<Object> {
}
