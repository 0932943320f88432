// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3D;

/** Position, movement, yaw, pitch. */
public final class PositionMoveRotation {
    /** The codec: position and movement as doubles, then yaw and pitch. */
    public static final StreamCodec<PacketDataSerializer, PositionMoveRotation> a = (buf, value) -> {
        buf.writeDouble(value.position.d).writeDouble(value.position.e).writeDouble(value.position.f);
        buf.writeDouble(value.deltaMovement.d).writeDouble(value.deltaMovement.e).writeDouble(value.deltaMovement.f);
        buf.writeFloat(value.yRot).writeFloat(value.xRot);
    };

    private final Vec3D position;
    private final Vec3D deltaMovement;
    private final float yRot;
    private final float xRot;

    public PositionMoveRotation(Vec3D position, Vec3D deltaMovement, float yRot, float xRot) {
        this.position = position;
        this.deltaMovement = deltaMovement;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3D a() {
        return position;
    }

    public Vec3D b() {
        return deltaMovement;
    }

    public float c() {
        return yRot;
    }

    public float d() {
        return xRot;
    }
}
