/*
 * A cancellable player event that carries the clicked block. Like any Bukkit event, it returns one
 * static HandlerList from both getHandlers and the static getHandlerList, which Bukkit looks up by
 * reflection when listeners register.
 */
package dev.lone.itemsadder.api.Events;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Called when a player interacts with a custom block.
 */
public class CustomBlockInteractEvent extends PlayerEvent implements Cancellable
{
    private static final HandlerList HANDLERS_LIST = new HandlerList();
    private final Block blockClicked;
    /**
     * Starts false, so the event is not cancelled until a listener calls setCancelled.
     */
    private boolean isCancelled;

    public CustomBlockInteractEvent(Player player, Block blockClicked)
    {
        super(player);
        this.blockClicked = blockClicked;
    }

    public Block getBlockClicked()
    {
        return blockClicked;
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
