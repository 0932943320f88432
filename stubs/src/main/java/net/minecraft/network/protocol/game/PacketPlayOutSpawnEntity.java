// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.phys.Vec3D;
import net.minecraft.network.protocol.Packet;

public record PacketPlayOutSpawnEntity(int b, UUID c, double d, double e, double f, float g, float h, EntityTypes<?> i, int j, Vec3D k, double l) implements Packet<Object> {
}
