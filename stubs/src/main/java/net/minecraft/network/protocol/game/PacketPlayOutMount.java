// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** A vehicle and its passengers' ids. */
public class PacketPlayOutMount implements Packet<Object> {
    public final int a;
    public final int[] b;

    public PacketPlayOutMount(Entity vehicle) {
        this.a = vehicle.ar();
        this.b = vehicle.aR.stream().mapToInt(Entity::ar).toArray();
    }
}
