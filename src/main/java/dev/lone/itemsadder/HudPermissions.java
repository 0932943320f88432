package dev.lone.itemsadder;

import itemsadder.packet.PlayerHud;

import java.util.Locale;

import org.bukkit.entity.Player;

/**
 * HUD bypass permissions, named "customcontent.hud.<hud id>.bypass.<permission>".
 */
public final class HudPermissions
{
    private HudPermissions()
    {
    }

    /**
     * Whether the player holds the permission for the HUD; with explicitOnly, only a permission
     * set for the player counts, not the one operators hold by default.
     */
    public static boolean check(Player player, PlayerHud hud, HudPermission permission, boolean explicitOnly)
    {
        String node = "customcontent.hud." + hud.hudId + ".bypass." + permission.name().toLowerCase(Locale.ROOT);
        return player.hasPermission(node) && (!explicitOnly || player.isPermissionSet(node));
    }
}
