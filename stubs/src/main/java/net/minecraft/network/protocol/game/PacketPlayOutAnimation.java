// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record PacketPlayOutAnimation(int b, int e) implements Packet<Object> {
    public PacketPlayOutAnimation(Entity entity, int action) {
        this(entity.ar(), action);
    }
}
