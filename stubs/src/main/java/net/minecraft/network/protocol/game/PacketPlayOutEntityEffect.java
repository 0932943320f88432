// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.effect.MobEffect;

public record PacketPlayOutEntityEffect(int b, MobEffect e, boolean f) implements Packet<Object> {
}
