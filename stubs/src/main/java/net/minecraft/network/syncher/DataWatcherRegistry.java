// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.syncher;

import net.minecraft.core.Vector3f;

/** The entity data serializers, under their protocol ids. */
public final class DataWatcherRegistry {
    public static final DataWatcherSerializer<Byte> BYTE = new DataWatcherSerializer<>(0, (buf, v) -> buf.writeByte(v));
    public static final DataWatcherSerializer<Integer> INT = new DataWatcherSerializer<>(1, (buf, v) -> buf.c(v));
    public static final DataWatcherSerializer<Float> FLOAT = new DataWatcherSerializer<>(3, (buf, v) -> buf.writeFloat(v));
    public static final DataWatcherSerializer<Boolean> BOOLEAN = new DataWatcherSerializer<>(8, (buf, v) -> buf.writeBoolean(v));
    public static final DataWatcherSerializer<Vector3f> ROTATIONS = new DataWatcherSerializer<>(9, (buf, v) -> buf.writeFloat(v.a()).writeFloat(v.b()).writeFloat(v.c()));

    private DataWatcherRegistry() {
    }
}
