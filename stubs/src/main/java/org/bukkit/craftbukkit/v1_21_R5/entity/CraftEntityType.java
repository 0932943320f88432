// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5.entity;

import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.world.entity.EntityTypes;

import org.bukkit.entity.EntityType;

public final class CraftEntityType {
    private CraftEntityType() {
    }

    public static Holder<EntityTypes<?>> bukkitToMinecraftHolder(EntityType type) {
        return Holder.a(new EntityTypes<>(MinecraftKey.a(type.name().toLowerCase(Locale.ROOT))));
    }
}
