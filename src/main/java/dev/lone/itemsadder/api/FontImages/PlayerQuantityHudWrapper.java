/*
 * Wraps a player's quantity HUD so other code can set and read its float value. The parent builds
 * the generic HUD, which this class casts once to the quantity type. setFloatValue first checks
 * the player's API bypass permission; while it holds, the value is left unchanged and only one
 * warning is logged for each unbroken run of bypassed calls.
 */
package dev.lone.itemsadder.api.FontImages;

import dev.lone.itemsadder.HudPermission;
import dev.lone.itemsadder.HudPermissions;

import itemsadder.packet.ItemsAdderMain;
import itemsadder.packet.PlayerQuantityHud;
import itemsadder.packet.PluginLog;

/**
 * This class manages the default QuantityHud
 */
@Deprecated
public class PlayerQuantityHudWrapper extends PlayerHudWrapper
{
    protected final PlayerQuantityHud internalQuantityHud;
    /**
     * Per wrapper instance, so each wrapper warns on its own.
     */
    boolean warnedAboutApiPermission = false;


    public PlayerQuantityHudWrapper(PlayerHudsHolderWrapper playerHUDsHolderWrapper, String namespacedID)
    {
        super(playerHUDsHolderWrapper, namespacedID);
        // Cast once here, so a HUD of another type fails at construction with ClassCastException.
        this.internalQuantityHud = (PlayerQuantityHud) internal;
    }

    @Override
    public PlayerQuantityHud getInternal()
    {
        return (PlayerQuantityHud) internal;
    }

    public void setFloatValue(float value)
    {
        if (HudPermissions.check(playerHUDsHolderWrapper.getPlayer(), internalQuantityHud, HudPermission.API, true))
        {
            if (!warnedAboutApiPermission)
            {
                PluginLog.warn("Player " + playerHUDsHolderWrapper.getPlayer().getName() + " has HUDs API bypass permission. HUD value won't change. More info: https://docs.example/plugin-usage/permissions");
                warnedAboutApiPermission = true;
            }
            return;
        }
        // Reset so a later bypass logs its warning again.
        warnedAboutApiPermission = false;
        // The value is set through the HUD manager by player and hud id, not written directly to
        // the wrapped HUD.
        ItemsAdderMain.getInstance().hudManager.setHudValue(
                playerHUDsHolderWrapper.getPlayer(),
                internalQuantityHud.hudId,
                value
        );
    }

    public float getFloatValue()
    {
        // Reads straight from the wrapped HUD, unlike the setter.
        return internalQuantityHud.getValue();
    }
}
