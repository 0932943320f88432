package dev.lone.itemsadder;

/**
 * What a player's HUD permission lets the player bypass.
 */
public enum HudPermission
{
    /** HUD value changes made through the API. */
    API
}
