/*
 * Wraps a player's HUD holder, looked up once from the plugin's HUD manager when the wrapper is
 * built. exists reports whether that lookup found one, and recalculateOffsets and sendUpdate
 * forward to it.
 */
package dev.lone.itemsadder.api.FontImages;

import itemsadder.packet.ItemsAdderMain;
import itemsadder.packet.PlayerHudsHolder;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class PlayerHudsHolderWrapper
{
    private final Player player;
    private final PlayerHudsHolder internal;

    public PlayerHudsHolderWrapper(Player player)
    {
        this.player = player;
        // Looked up once; a holder added later is not seen by this wrapper, and a missing one
        // leaves internal null.
        this.internal = ItemsAdderMain.getInstance().hudManager.hudsHolders.get(player);
    }

    public @Nullable
    PlayerHudsHolder getInternal()
    {
        return internal;
    }

    public boolean exists()
    {
        return internal != null;
    }

    public Player getPlayer()
    {
        return player;
    }

    public void recalculateOffsets()
    {
        // Call only when exists() is true, since a null holder throws NullPointerException here
        // and in sendUpdate.
        this.internal.recalculateOffsets();
    }

    public void sendUpdate()
    {
        internal.update();
    }
}
