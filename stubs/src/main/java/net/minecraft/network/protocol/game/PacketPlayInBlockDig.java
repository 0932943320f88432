// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;
import net.minecraft.network.protocol.Packet;

public record PacketPlayInBlockDig(BlockPosition b, EnumDirection e, EnumPlayerDigType f, int g) implements Packet<Object> {
    public enum EnumPlayerDigType {
        a, b, c, d, e, f, g
    }
}
