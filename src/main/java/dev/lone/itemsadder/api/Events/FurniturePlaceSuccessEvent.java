/*
 * Non-cancellable furniture event that reuses FurnitureEvent's player, entity and internal record
 * and adds only its own handler list.
 */
package dev.lone.itemsadder.api.Events;

import itemsadder.packet.EntityVehicleUtils;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Deprecated
public class FurniturePlaceSuccessEvent extends FurnitureEvent
{
    /**
     * Separate from other event classes so that its listeners register against this event alone.
     */
    private static final HandlerList HANDLERS_LIST = new HandlerList();

    public FurniturePlaceSuccessEvent(Player player, Entity entity, EntityVehicleUtils internal)
    {
        super(player, entity, internal);
    }

    @Override
    public @Nullable
    String getNamespacedID()
    {
        // Replaces the base method without its null guard, so a null internal record throws
        // NullPointerException instead of returning null.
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
