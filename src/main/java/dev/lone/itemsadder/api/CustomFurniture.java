package dev.lone.itemsadder.api;

import itemsadder.packet.EntityVehicleUtils;

import org.bukkit.entity.Entity;
import org.jetbrains.annotations.Nullable;

/**
 * A custom furniture that is placed in a world.
 */
public class CustomFurniture
{
    final EntityVehicleUtils internal;
    final Entity entity;

    CustomFurniture(EntityVehicleUtils internal, Entity entity)
    {
        this.internal = internal;
        this.entity = entity;
    }

    /**
     * The furniture the entity was spawned as; null when the entity is no furniture.
     */
    public static @Nullable CustomFurniture byAlreadySpawned(Entity entity)
    {
        EntityVehicleUtils internal = EntityVehicleUtils.byEntity(entity);
        return internal == null ? null : new CustomFurniture(internal, entity);
    }

    public String getNamespacedID()
    {
        return internal.definition.namespacedID;
    }

    public Entity getEntity()
    {
        return entity;
    }
}
