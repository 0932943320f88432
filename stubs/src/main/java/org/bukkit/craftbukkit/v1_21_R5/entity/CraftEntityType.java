// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5.entity;

import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityTypes;

import org.bukkit.entity.EntityType;

/** Converts entity types by name. */
public final class CraftEntityType {
    private CraftEntityType() {
    }

    public static Holder<EntityTypes<?>> bukkitToMinecraftHolder(EntityType type) {
        return Holder.a(bukkitToMinecraft(type));
    }

    public static EntityType minecraftToBukkit(EntityTypes<?> type) {
        return EntityType.valueOf(type.getName().toUpperCase(Locale.ROOT));
    }

    public static EntityTypes<?> bukkitToMinecraft(EntityType type) {
        return EntityTypes.ALL.stream().filter(t -> t.getName().equals(type.name().toLowerCase(Locale.ROOT))).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No entity type " + type));
    }
}
