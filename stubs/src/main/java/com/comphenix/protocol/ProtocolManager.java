// Small working replacement for the ProtocolLib plug-in: creates packets and sends server packets to a player through
// its connection.
package com.comphenix.protocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;

import net.minecraft.network.protocol.Packet;

import sun.reflect.ReflectionFactory;

import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class ProtocolManager {
    /** A packet of the type, made without running its constructors: lists and optionals empty, the rest zero or null. */
    public PacketContainer createPacket(PacketType type) {
        try {
            Object handle = ReflectionFactory.getReflectionFactory()
                    .newConstructorForSerialization(type.getPacketClass(), Object.class.getDeclaredConstructor()).newInstance();
            PacketContainer packet = new PacketContainer(type, handle);
            StructureModifier<Object> lists = packet.getModifier().withType(List.class);
            for (int i = 0; i < lists.size(); i++)
                lists.write(i, new ArrayList<>());
            StructureModifier<Object> optionals = packet.getModifier().withType(Optional.class);
            for (int i = 0; i < optionals.size(); i++)
                optionals.write(i, Optional.empty());
            return packet;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + type, e);
        }
    }

    public void sendServerPacket(Player player, PacketContainer packet) {
        ((CraftPlayer) player).getHandle().g.b((Packet<?>) packet.getHandle());
    }
}
