// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.effect.MobEffectList;

public record PacketPlayOutRemoveEntityEffect(int b, Holder<MobEffectList> e) implements Packet<Object> {
}
