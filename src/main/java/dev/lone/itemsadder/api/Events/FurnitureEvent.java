/*
 * Shared base for player furniture events. It holds the Bukkit entity of the furniture and the
 * internal vehicle record, and leaves handler lists to subclasses.
 */
package dev.lone.itemsadder.api.Events;

import dev.lone.itemsadder.api.CustomFurniture;

import itemsadder.packet.EntityVehicleUtils;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;
import org.jetbrains.annotations.Nullable;

abstract class FurnitureEvent extends PlayerEvent
{
    final EntityVehicleUtils internal;
    final Entity bukkitEntity;

    public FurnitureEvent(Player player, Entity entity, EntityVehicleUtils internal)
    {
        super(player);
        bukkitEntity = entity;
        this.internal = internal;
    }

    public @Nullable
    CustomFurniture getFurniture()
    {
        // Looks the furniture up from the entity on every call instead of caching it; the result
        // is marked nullable.
        return CustomFurniture.byAlreadySpawned(bukkitEntity);
    }

    public @Nullable
    String getNamespacedID()
    {
        // Guards a missing internal record so the ID comes back null instead of throwing.
        if (internal == null) return null;
        return internal.definition.namespacedID;
    }

    public Entity getBukkitEntity()
    {
        return bukkitEntity;
    }
}
