// Small working replacement for the ProtocolLib plug-in: packet types, each with its server packet class.
package com.comphenix.protocol;

import net.minecraft.network.protocol.game.ClientboundSetScorePacket;
import net.minecraft.network.protocol.game.PacketPlayInBlockDig;
import net.minecraft.network.protocol.game.PacketPlayInSteerVehicle;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutEntityHeadRotation;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;

/**
 * Holds only six packet types, each just a name and a packet class; ProtocolLib's own PacketType
 * has many more and also carries a protocol, a sender and a packet id.
 */
public final class PacketType {
    private final String name;
    private final Class<?> packetClass;

    private PacketType(String name, Class<?> packetClass) {
        this.name = name;
        this.packetClass = packetClass;
    }

    public Class<?> getPacketClass() {
        return packetClass;
    }

    @Override
    public String toString() {
        return name;
    }

    public static final class Play {
        public static final class Server {
            public static final PacketType ENTITY_HEAD_ROTATION = new PacketType("ENTITY_HEAD_ROTATION", PacketPlayOutEntityHeadRotation.class);
            public static final PacketType ENTITY_METADATA = new PacketType("ENTITY_METADATA", PacketPlayOutEntityMetadata.class);
            public static final PacketType ENTITY_EQUIPMENT = new PacketType("ENTITY_EQUIPMENT", PacketPlayOutEntityEquipment.class);
            public static final PacketType SCOREBOARD_SCORE = new PacketType("SCOREBOARD_SCORE", ClientboundSetScorePacket.class);
        }

        public static final class Client {
            public static final PacketType BLOCK_DIG = new PacketType("BLOCK_DIG", PacketPlayInBlockDig.class);
            public static final PacketType STEER_VEHICLE = new PacketType("STEER_VEHICLE", PacketPlayInSteerVehicle.class);
        }
    }
}
