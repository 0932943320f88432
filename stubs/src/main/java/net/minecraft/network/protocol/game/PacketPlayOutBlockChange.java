// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPosition;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.IBlockData;

/** A block the client shows at a position. */
public record PacketPlayOutBlockChange(BlockPosition position, IBlockData state) implements Packet<Object> {
}
