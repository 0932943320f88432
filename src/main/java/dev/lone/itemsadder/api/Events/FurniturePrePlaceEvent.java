/*
 * Cancellable event carrying the player, the internal vehicle record and the target location of a
 * furniture placement. A listener can read the location and namespaced ID and call
 * setCancelled(true); the event starts uncancelled. All instances share one static handler list,
 * returned by both getHandlers and getHandlerList.
 */
package dev.lone.itemsadder.api.Events;

import itemsadder.packet.EntityVehicleUtils;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;
import org.jetbrains.annotations.NotNull;

public class FurniturePrePlaceEvent extends PlayerEvent implements Cancellable
{
    final EntityVehicleUtils internal;
    private static final HandlerList HANDLERS_LIST = new HandlerList();
    private boolean isCancelled;

    /**
     * Set at construction; getLocation hands back this same mutable Location object, so changes a
     * listener makes are seen by anyone else holding it.
     */
    private final Location location;

    public FurniturePrePlaceEvent(Player player, EntityVehicleUtils internal, Location location)
    {
        super(player);
        this.internal = internal;
        this.location = location;
        this.isCancelled = false;
    }

    @Override
    public boolean isCancelled()
    {
        return this.isCancelled;
    }

    @Override
    public void setCancelled(boolean cancelled)
    {
        this.isCancelled = cancelled;
    }

    public String getNamespacedID()
    {
        // No null guard: a null internal record throws here.
        return internal.definition.namespacedID;
    }

    public Location getLocation()
    {
        return this.location;
    }

    @NotNull
    public HandlerList getHandlers()
    {
        return HANDLERS_LIST;
    }

    public static @NotNull HandlerList getHandlerList()
    {
        return HANDLERS_LIST;
    }

}
