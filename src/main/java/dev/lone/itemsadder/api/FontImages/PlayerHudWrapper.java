/*
 * Keeps its owner wrapper and the PlayerHud that the owner's internal holder returns for the
 * namespaced id, looked up once in the constructor.
 */
package dev.lone.itemsadder.api.FontImages;

import itemsadder.packet.PlayerHud;

/**
 * Wraps one HUD of a player.
 */
public class PlayerHudWrapper
{
    protected final PlayerHudsHolderWrapper playerHUDsHolderWrapper;
    protected final PlayerHud internal;

    public PlayerHudWrapper(PlayerHudsHolderWrapper playerHUDsHolderWrapper, String namespacedID)
    {
        this.playerHUDsHolderWrapper = playerHUDsHolderWrapper;
        this.internal = playerHUDsHolderWrapper.getInternal().getHud(namespacedID);
    }

    public PlayerHud getInternal()
    {
        return internal;
    }
}
