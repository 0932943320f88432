// Small working replacement for the ProtocolLib plug-in: packet types, each with its server packet class.
package com.comphenix.protocol;

import net.minecraft.network.protocol.game.ClientboundSetScorePacket;
import net.minecraft.network.protocol.game.PacketPlayInBlockDig;
import net.minecraft.network.protocol.game.PacketPlayInSteerVehicle;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutEntityHeadRotation;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;

public final class PacketType {
    private final String name;
    private final boolean server;
    private final Class<?> packetClass;

    private PacketType(String name, boolean server, Class<?> packetClass) {
        this.name = name;
        this.server = server;
        this.packetClass = packetClass;
    }

    public Class<?> getPacketClass() {
        return packetClass;
    }

    public boolean isServer() {
        return server;
    }

    @Override
    public String toString() {
        return name;
    }

    public static final class Play {
        public static final class Server {
            public static final PacketType ENTITY_HEAD_ROTATION = new PacketType("ENTITY_HEAD_ROTATION", true, PacketPlayOutEntityHeadRotation.class);
            public static final PacketType ENTITY_METADATA = new PacketType("ENTITY_METADATA", true, PacketPlayOutEntityMetadata.class);
            public static final PacketType ENTITY_EQUIPMENT = new PacketType("ENTITY_EQUIPMENT", true, PacketPlayOutEntityEquipment.class);
            public static final PacketType SCOREBOARD_SCORE = new PacketType("SCOREBOARD_SCORE", true, ClientboundSetScorePacket.class);
        }

        public static final class Client {
            public static final PacketType BLOCK_DIG = new PacketType("BLOCK_DIG", false, PacketPlayInBlockDig.class);
            public static final PacketType STEER_VEHICLE = new PacketType("STEER_VEHICLE", false, PacketPlayInSteerVehicle.class);
        }
    }
}
