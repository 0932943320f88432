/*
 * Bukkit event carrying a dying living entity and the internal custom entity record behind its
 * model. Listeners read the namespaced ID from the internal record and the killer from the Bukkit
 * entity. Every instance shares one static handler list, which both getHandlers and getHandlerList
 * return.
 */
package dev.lone.itemsadder.api.Events;

import itemsadder.packet.CustomEntity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Called when an entity with ItemsAdder custom_entity model dies
 */
public class CustomEntityDeathEvent extends Event
{
    protected final LivingEntity entity;
    public final CustomEntity internal;

    private final static HandlerList HANDLERS_LIST = new HandlerList();

    public CustomEntityDeathEvent(LivingEntity entity, CustomEntity internal)
    {
        this.entity = entity;
        this.internal = internal;
    }

    @Override
    public @NotNull HandlerList getHandlers()
    {
        return HANDLERS_LIST;
    }

    public static @NotNull HandlerList getHandlerList()
    {
        return HANDLERS_LIST;
    }

    public String getNamespacedID()
    {
        // Delegates to the internal record, so a null internal throws NullPointerException here.
        return internal.getNamespacedID();
    }

    public LivingEntity getEntity()
    {
        return entity;
    }

    public @Nullable Player getKiller()
    {
        // Follows Bukkit's getKiller, which gives null when no player caused the death.
        return entity.getKiller();
    }
}
