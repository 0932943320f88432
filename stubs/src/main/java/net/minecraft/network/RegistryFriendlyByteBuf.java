// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.IRegistryCustom;

/** A packet's bytes with the registries that values are written against. */
public class RegistryFriendlyByteBuf extends PacketDataSerializer {
    private final IRegistryCustom registries;

    public RegistryFriendlyByteBuf(ByteBuf source, IRegistryCustom registries) {
        super(source);
        this.registries = registries;
    }
}
