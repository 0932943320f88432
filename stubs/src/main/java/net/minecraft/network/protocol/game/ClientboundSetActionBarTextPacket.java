// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;

/** Puts the text on the player's action bar. */
public record ClientboundSetActionBarTextPacket(IChatBaseComponent text) implements Packet<Object> {
}
