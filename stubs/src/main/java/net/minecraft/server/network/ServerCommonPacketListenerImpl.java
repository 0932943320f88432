// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.server.network;

import net.minecraft.network.NetworkManager;
import net.minecraft.network.protocol.Packet;

public abstract class ServerCommonPacketListenerImpl {
    /** The network connection. */
    protected final NetworkManager e;

    protected ServerCommonPacketListenerImpl() {
        this.e = new NetworkManager(this::received);
    }

    /** A packet that went out through the channel's encoder. */
    protected abstract void received(Packet<?> packet);
}
