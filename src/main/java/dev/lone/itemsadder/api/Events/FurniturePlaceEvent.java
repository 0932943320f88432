/*
 * Cancellable player event holding the internal vehicle record of the furniture involved. It
 * starts uncancelled and keeps its own static handler list for Bukkit's registration.
 */
package dev.lone.itemsadder.api.Events;

import itemsadder.packet.EntityVehicleUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Deprecated
public class FurniturePlaceEvent extends PlayerEvent implements Cancellable
{
    final EntityVehicleUtils internal;
    /**
     * Static so Bukkit can reach it through getHandlerList; each instance returns the same list.
     */
    private static final HandlerList HANDLERS_LIST = new HandlerList();
    private boolean isCancelled;

    public FurniturePlaceEvent(Player player, EntityVehicleUtils internal)
    {
        super(player);
        this.internal = internal;
        // A listener must call setCancelled(true) to cancel.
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

    public @Nullable
    String getNamespacedID()
    {
        // Unlike FurnitureEvent, there is no null check here, so a null internal record throws
        // NullPointerException.
        return internal.definition.namespacedID;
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
