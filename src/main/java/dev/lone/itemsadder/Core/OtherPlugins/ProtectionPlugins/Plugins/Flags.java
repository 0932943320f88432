package dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins.Plugins;

import com.sk89q.worldguard.protection.flags.StateFlag;

/**
 * The custom WorldGuard flags, set by WorldGuardFlagsManager.registerFlags; null without WorldGuard.
 */
public class Flags {

    public static StateFlag FURNITURE_SIT;
    public static StateFlag VEHICLE_SIT;
    public static StateFlag VEHICLE_PLACE;
    public static StateFlag VEHICLE_REMOVE;
    public static StateFlag VEHICLE_PERSONAL_SIT;
    public static StateFlag VEHICLE_PERSONAL_REMOVE;
    public static StateFlag TRADE_MACHINES_USE;
    public static StateFlag PLACED_BLOCK_INTERACT;
    public static StateFlag PLACED_FURNITURE_INTERACT;

    /**
     * The outcome of a flag test at a place.
     */
    public enum Result {
        ALLOW, DENY, BYPASS, NO_REGION
    }
}
