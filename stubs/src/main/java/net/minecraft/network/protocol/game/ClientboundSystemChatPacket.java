// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.protocol.game;

import net.kyori.adventure.text.Component;
import net.minecraft.network.protocol.Packet;

/** A chat line sent to the player (the Adventure component, as Paper keeps it); overlay puts it on the action bar. */
public record ClientboundSystemChatPacket(Component content, boolean overlay) implements Packet<Object> {
}
