// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;

public record ClientboundCustomChatCompletionsPacket(Action b, List<String> e) implements Packet<Object> {
    /** Add, remove, set. */
    public enum Action {
        a, b, c
    }
}
