// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.syncher;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** How an entity data value is written: its serializer id and codec. */
public record DataWatcherSerializer<T>(int id, StreamCodec<RegistryFriendlyByteBuf, T> codec) {
}
