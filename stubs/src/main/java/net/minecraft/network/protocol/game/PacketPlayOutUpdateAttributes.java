// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.ai.attributes.AttributeBase;
import net.minecraft.world.entity.ai.attributes.AttributeModifiable;

/** An entity's attributes: each with its base value. */
public class PacketPlayOutUpdateAttributes implements Packet<Object> {
    public final int b;
    public final List<AttributeSnapshot> c;

    public PacketPlayOutUpdateAttributes(int entityId, Collection<AttributeModifiable> attributes) {
        this.b = entityId;
        this.c = attributes.stream().map(a -> new AttributeSnapshot(a.a(), a.b())).toList();
    }

    public record AttributeSnapshot(Holder<AttributeBase> attribute, double base) {
    }
}
