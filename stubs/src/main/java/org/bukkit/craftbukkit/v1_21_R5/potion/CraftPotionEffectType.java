// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5.potion;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffectList;

import org.bukkit.craftbukkit.v1_21_R5.util.CraftNamespacedKey;
import org.bukkit.potion.PotionEffectType;

public final class CraftPotionEffectType {
    private CraftPotionEffectType() {
    }

    public static Holder<MobEffectList> bukkitToMinecraftHolder(PotionEffectType type) {
        return Holder.a(new MobEffectList(CraftNamespacedKey.toMinecraft(type.getKey())));
    }
}
