// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class PacketPlayOutEntityHeadRotation implements Packet<Object> {
    private final int a;
    private final byte b;

    public PacketPlayOutEntityHeadRotation(Entity entity, byte yHeadRot) {
        this.a = entity.ar();
        this.b = yHeadRot;
    }

    public int b() {
        return a;
    }

    public byte e() {
        return b;
    }
}
