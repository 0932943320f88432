// Small working replacement for the ProtocolLib plug-in: a packet object and modifiers over its fields.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;

import java.util.stream.Stream;

import org.bukkit.World;
import org.bukkit.entity.Entity;

public class PacketContainer {
    private final PacketType type;
    private final Object handle;

    public PacketContainer(PacketType type, Object handle) {
        this.type = type;
        this.handle = handle;
    }

    public PacketType getType() {
        return type;
    }

    public Object getHandle() {
        return handle;
    }

    /** Every instance field of the packet, in declaration order. */
    public StructureModifier<Object> getModifier() {
        return new StructureModifier<>(handle);
    }

    /** The fields of the given type, in declaration order. */
    public <T> StructureModifier<T> getSpecificModifier(Class<T> type) {
        return getModifier().withType(type);
    }

    public StructureModifier<Integer> getIntegers() {
        return getModifier().withType(int.class);
    }

    /** The packet's entity ids (its int fields), read as the entities of that world. */
    public StructureModifier<Entity> getEntityModifier(World world) {
        StructureModifier<Integer> ids = getIntegers();
        return new StructureModifier<>(handle) {
            @Override
            public Entity read(int index) {
                int id = ids.read(index);
                return Stream.concat(world.getPlayers().stream(), world.getEntities().stream()).filter(e -> e.getEntityId() == id).findFirst().orElse(null);
            }
        };
    }

    public StructureModifier<Byte> getBytes() {
        return getModifier().withType(byte.class);
    }
}
