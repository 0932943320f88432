// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

/** A packet's bytes: a buffer over the source buffer's content. */
@SuppressWarnings("deprecation")
public class PacketDataSerializer extends DuplicatedByteBuf {
    public PacketDataSerializer(ByteBuf source) {
        super(source);
    }

    /** Writes a byte. */
    public PacketDataSerializer l(int value) {
        writeByte(value);
        return this;
    }

    /** Writes a VarInt. */
    public PacketDataSerializer c(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    /** Writes a boolean. */
    public PacketDataSerializer a(boolean value) {
        writeBoolean(value);
        return this;
    }
}
