// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** A sound played by name at a position. */
public record PacketPlayOutCustomSoundEffect(String sound, double x, double y, double z, float volume, float pitch) implements Packet<Object> {
}
