// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.protocol.game;

import java.util.List;

import com.mojang.datafixers.util.Pair;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;

public class PacketPlayOutEntityEquipment implements Packet<Object> {
    private final int b;
    private final List<Pair<EnumItemSlot, ItemStack>> c;

    public PacketPlayOutEntityEquipment(int entity, List<Pair<EnumItemSlot, ItemStack>> slots) {
        this.b = entity;
        this.c = slots;
    }

    public int b() {
        return b;
    }

    public List<Pair<EnumItemSlot, ItemStack>> e() {
        return c;
    }
}
