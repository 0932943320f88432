// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.resources.MinecraftKey;
import net.minecraft.sounds.SoundCategory;
import net.minecraft.network.protocol.Packet;

public record PacketPlayOutStopSound(MinecraftKey b, SoundCategory c) implements Packet<Object> {
}
