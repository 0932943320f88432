// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5.enchantments;

import net.minecraft.core.Holder;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.world.item.enchantment.Enchantment;

public final class CraftEnchantment {
    private CraftEnchantment() {
    }

    public static Holder<Enchantment> bukkitToMinecraftHolder(org.bukkit.enchantments.Enchantment enchantment) {
        return Holder.a(new Enchantment(new MinecraftKey(enchantment.getKey().getNamespace(), enchantment.getKey().getKey())));
    }
}
