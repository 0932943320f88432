// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity;

import java.util.Set;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.codec.StreamCodec;

/** Which parts of a teleport are relative; written as a bit set. */
public enum Relative {
    X, Y, Z, Y_ROT, X_ROT, DELTA_X, DELTA_Y, DELTA_Z, ROTATE_DELTA;

    /** The set codec. */
    public static final StreamCodec<PacketDataSerializer, Set<Relative>> m = (buf, set) -> {
        int bits = 0;
        for (Relative r : set)
            bits |= 1 << r.ordinal();
        buf.writeInt(bits);
    };
}
