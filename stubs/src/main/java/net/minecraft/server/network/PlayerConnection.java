// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.server.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.EntityPlayer;

/** The player's connection: keeps every packet sent to it, in order, by b or through its channel. */
public class PlayerConnection extends ServerCommonPacketListenerImpl {
    public final EntityPlayer player;
    public final List<Packet<?>> sent = new CopyOnWriteArrayList<>();
    private boolean disconnected;

    public PlayerConnection(EntityPlayer player) {
        this.player = player;
    }

    /** Sends a packet. */
    public void b(Packet<?> packet) {
        if (!disconnected)
            sent.add(packet);
    }

    @Override
    protected void received(Packet<?> packet) {
        sent.add(packet);
    }

    public boolean isDisconnected() {
        return disconnected;
    }

    public void disconnect() {
        disconnected = true;
    }
}
