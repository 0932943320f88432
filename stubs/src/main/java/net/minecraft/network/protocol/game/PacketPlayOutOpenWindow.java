// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.Containers;

public record PacketPlayOutOpenWindow(int containerId, Containers<?> type, IChatBaseComponent title) implements Packet<Object> {
}
