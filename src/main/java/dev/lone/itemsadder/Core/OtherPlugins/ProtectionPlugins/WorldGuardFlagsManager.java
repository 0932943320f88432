/*
 * Registers the plugin's custom state flags with WorldGuard and evaluates them, along with the
 * built-in RIDE and INTERACT flags, for a player at a location. registerFlags must run before any
 * test, since tests pass Flags fields that stay unset until then, and it needs
 * ProtectionPlugins.hasWorldGuard to be true already. test reduces a region query to a Result:
 * NO_REGION when no region covers the spot, BYPASS for a player with WorldGuard bypass in that
 * world, otherwise ALLOW or DENY from the flag's state.
 */
package dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.StateFlag.State;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.regions.RegionQuery;

import dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins.Plugins.Flags;
import dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins.Plugins.Flags.Result;

import itemsadder.packet.PluginLog;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class WorldGuardFlagsManager {

    /**
     * Set before registration is attempted, so a failed registration is not retried on later
     * calls.
     */
    private static boolean areFlagsRegistered = false;
    /**
     * Filled by registerFlags. registerFlag reads it, so registerFlag is only usable after that.
     */
    private static FlagRegistry registry;

    public static void registerFlags() {
        try {
            if (!ProtectionPlugins.hasWorldGuard)
                return;
            if (areFlagsRegistered)
                return;

            areFlagsRegistered = true;

            registry = WorldGuard.getInstance().getFlagRegistry();

            // The three vehicle flags below are created with a default of false and the rest with
            // true. The default applies where a region leaves the flag unset.
            Flags.FURNITURE_SIT = registerFlag("ia-furniture-sit");
            Flags.VEHICLE_SIT = registerFlag("ia-vehicle-sit", false);
            Flags.VEHICLE_PLACE = registerFlag("ia-vehicle-place", false);
            Flags.VEHICLE_REMOVE = registerFlag("ia-vehicle-remove", false);
            Flags.VEHICLE_PERSONAL_SIT = registerFlag("ia-vehicle-personal-sit");
            Flags.VEHICLE_PERSONAL_REMOVE = registerFlag("ia-vehicle-personal-remove");
            Flags.TRADE_MACHINES_USE = registerFlag("ia-trade-machine-use");
            Flags.PLACED_BLOCK_INTERACT = registerFlag("ia-placed-block-interact");
            Flags.PLACED_FURNITURE_INTERACT = registerFlag("ia-placed-furniture-interact");
        } catch (Exception e) {
            // Any exception is only logged. Flags fields not yet assigned stay unset, and the
            // manager still counts as registered.
            PluginLog.warn(
                    "Failed to register flags with WorldGuard. Please check if you have the latest version of WorldGuard installed.",
                    e);
        }
    }

    static StateFlag registerFlag(String name) {
        return registerFlag(name, true);
    }

    static StateFlag registerFlag(String name, boolean defaultValue) {
        // An existing state flag with the same name is reused instead of registered twice. A flag
        // of that name that is not a state flag is not reused, and registering over it lands in
        // registerFlags' catch.
        Flag<?> flag = registry.get(name);
        if (flag instanceof StateFlag)
            return (StateFlag) flag;

        StateFlag stateFlag = new StateFlag(name, defaultValue);
        registry.register(stateFlag);

        return stateFlag;
    }

    public static Result testEntityFlag(StateFlag flag, Player player, Entity entity) {
        return test(flag, player, entity.getLocation());
    }

    public static Result testBlockFlag(StateFlag flag, Player player, Block block) {
        return test(flag, player, block.getLocation());
    }

    private static boolean hasBypass(com.sk89q.worldguard.LocalPlayer wrappedPlayer, Location location) {
        return WorldGuard.getInstance()
                .getPlatform()
                .getSessionManager()
                .hasBypass(wrappedPlayer,
                        BukkitAdapter.adapt(location.getWorld()));
    }

    public static Result test(StateFlag flag, Player player, Location location) {
        RegionQuery query = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery();
        com.sk89q.worldguard.LocalPlayer wrappedPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
        ApplicableRegionSet applicableRegions = query.getApplicableRegions(BukkitAdapter.adapt(location));

        // Checked before bypass, so even a bypassing player gets NO_REGION outside regions and
        // callers apply their fallbacks.
        if (applicableRegions.getRegions().isEmpty())
            return Result.NO_REGION;

        // Bypass comes before the flag test, so a player in bypass mode passes even where the flag
        // is set to deny.
        if (hasBypass(wrappedPlayer, location))
            return Result.BYPASS;

        // testState is true only when WorldGuard resolves the flag to allow for this player at the
        // location.
        if (query.testState(BukkitAdapter.adapt(location), wrappedPlayer, flag))
            return Result.ALLOW;
        else
            return Result.DENY;
    }

    /*
     * DEFAULT WORLDGUARD FLAGS
     */
    public static boolean canRideEntitiesVanilla(Player player, Entity vehicle) {
        RegionQuery query = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery();

        Location location = vehicle.getLocation();
        com.sk89q.worldguard.LocalPlayer wrappedPlayer = WorldGuardPlugin.inst().wrapPlayer(player);

        // queryState gives the resolved state, or null where no region sets RIDE.
        State queryState = query.queryState(BukkitAdapter.adapt(location), wrappedPlayer,
                com.sk89q.worldguard.protection.flags.Flags.RIDE);

        PluginLog.debug("WorldGuard RIDE flag: " + queryState);

        // Only an explicit DENY refuses. An unset (null) or ALLOW state permits riding.
        return queryState != State.DENY;
    }

    public static boolean isInteractFlagAllow(Player player, Location location) {
        RegionQuery query = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery();
        com.sk89q.worldguard.LocalPlayer wrappedPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
        State queryState = query.queryState(BukkitAdapter.adapt(location), wrappedPlayer,
                com.sk89q.worldguard.protection.flags.Flags.INTERACT);
        PluginLog.debug("WorldGuard INTERACT flag: " + queryState);
        // Unlike RIDE, only an explicit ALLOW passes, so a location where no region sets INTERACT
        // returns false.
        return queryState == State.ALLOW;
    }

}
