/*
 * Permission checks for sitting on furniture, vehicles, placed blocks and trade machines,
 * combining custom WorldGuard flags with other fallbacks. register() detects WorldGuard once and
 * only then registers the flags, setting the static hasWorldGuard that each check reads; a check
 * called before register() behaves as if WorldGuard were absent. Each flag check asks
 * WorldGuardFlagsManager for a Result: ALLOW and BYPASS grant, DENY refuses, and any other result,
 * such as NO_REGION, falls through to the method's fallback. Fallbacks are the event's cancelled
 * state, a general build or break check, or plain true. Vehicle checks switch to a personal flag
 * when the vehicle item's owner is the player.
 */
package dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins;

import com.sk89q.worldguard.protection.flags.StateFlag;

import dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins.Plugins.Flags;
import dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins.Plugins.Flags.Result;
import dev.lone.itemsadder.api.Events.CustomBlockInteractEvent;

import itemsadder.packet.ProtectionChecks;
import itemsadder.packet.EntityVehicleUtils;
import itemsadder.packet.ItemStackNbtUtils;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class ProtectionPlugins {

    /**
     * Set before detection, so a second register() call returns at once even if WorldGuard was
     * absent the first time.
     */
    public static boolean registered;
    /**
     * WorldGuardFlagsManager is reached only behind this flag, except through its public methods,
     * so servers without WorldGuard never run its WorldGuard calls from here.
     */
    public static boolean hasWorldGuard;

    public static void register() {
        if (registered)
            return;

        registered = true;

        try {
            // If the class is missing, this throws ClassNotFoundException, which is caught below
            // and leaves hasWorldGuard false.
            Class.forName("com.sk89q.worldguard.WorldGuard");
            hasWorldGuard = true;

            // This must come after hasWorldGuard is set, because registerFlags returns early while
            // it is false.
            WorldGuardFlagsManager.registerFlags();
        } catch (ClassNotFoundException e) {
            // WorldGuard is not installed
        }
    }

    /*
     * FURNITURE SIT
     */
    public static boolean canSitOnFurniture(Player player, Entity furniture, Cancellable event) {
        // When no region decides, the event's cancelled state is the answer, so other listeners
        // that cancelled the event still block sitting.
        if (hasWorldGuard) {
            Result test = WorldGuardFlagsManager.testEntityFlag(Flags.FURNITURE_SIT, player, furniture);

            if (test == Result.ALLOW)
                return true;
            if (test == Result.DENY)
                return false;
            if (test == Result.BYPASS)
                return true;
        }
        return !event.isCancelled();
    }

    /**
     * This overload has no event, so outside any region, or without WorldGuard, sitting is
     * allowed.
     */
    public static boolean canSitOnFurniture(Player player, Entity furniture) {
        if (hasWorldGuard) {
            Result test = WorldGuardFlagsManager.testEntityFlag(Flags.FURNITURE_SIT, player, furniture);

            if (test == Result.ALLOW)
                return true;
            if (test == Result.DENY)
                return false;
            if (test == Result.BYPASS)
                return true;
        }
        return true;
    }

    /*
     * VEHICLE SIT
     */
    public static boolean canSitOnVehicle(PlayerInteractAtEntityEvent event, ItemStack vehicleItem) {
        // The owner stored on the item is compared with the player's UUID string. For example, an
        // item owned by this player is tested against VEHICLE_PERSONAL_SIT. Items with another
        // owner, or with no owner, are tested against VEHICLE_SIT.
        String itemOwner = ItemStackNbtUtils.getOwner(vehicleItem);

        if (itemOwner != null && itemOwner.equals(event.getPlayer().getUniqueId().toString())) {
            if (hasWorldGuard) {
                Result test = WorldGuardFlagsManager.testEntityFlag(Flags.VEHICLE_PERSONAL_SIT, event.getPlayer(),
                        event.getRightClicked());

                if (test == Result.ALLOW)
                    return true;
                if (test == Result.DENY)
                    return false;
                if (test == Result.BYPASS)
                    return true;
            }
        } else {
            if (hasWorldGuard) {
                Result test = WorldGuardFlagsManager.testEntityFlag(Flags.VEHICLE_SIT, event.getPlayer(),
                        event.getRightClicked());

                if (test == Result.ALLOW)
                    return true;
                if (test == Result.DENY)
                    return false;
                if (test == Result.BYPASS)
                    return true;
            }
        }

        // Reached when WorldGuard is absent or the result was NO_REGION.
        return !event.isCancelled();
    }

    /**
     * The vehicle item is read from the entity itself. An entity that is not a vehicle, or has no
     * item, is treated as not personal.
     */
    public static boolean canSitOnVehicle(Player player, Entity vehicle) {
        boolean isPersonal = false;

        if (EntityVehicleUtils.isVehicle(vehicle)) {
            ItemStack vehicleItem = EntityVehicleUtils.getVehicleItem(vehicle);
            if (vehicleItem != null) {
                String itemOwner = ItemStackNbtUtils.getOwner(vehicleItem);
                isPersonal = itemOwner != null && itemOwner.equals(player.getUniqueId().toString());
            }
        }
        // Ownership is worked out first but not used when WorldGuard is absent.
        if (!hasWorldGuard)
            return true;
        if (isPersonal) {
            Result test = WorldGuardFlagsManager.testEntityFlag(Flags.VEHICLE_PERSONAL_SIT, player, vehicle);

            if (test == Result.ALLOW) {
                return true;
            }
            if (test == Result.DENY) {
                return false;
            }
            if (test == Result.BYPASS) {
                return true;
            }
        } else {
            Result test = WorldGuardFlagsManager.testEntityFlag(Flags.VEHICLE_SIT, player, vehicle);

            if (test == Result.ALLOW) {
                return true;
            }
            if (test == Result.DENY) {
                return false;
            }
            if (test == Result.BYPASS) {
                return true;
            }
        }

        // NO_REGION ends here as allowed, since this overload has no event to consult.
        return true;
    }

    /*
     * VEHICLE REMOVE
     */
    public static boolean canRemoveVehicle(Player player, Entity vehicle, ItemStack vehicleItem) {
        // As with sitting, the owner of the item chooses between the personal and general remove
        // flags.
        String itemOwner = ItemStackNbtUtils.getOwner(vehicleItem);

        if (itemOwner != null && itemOwner.equals(player.getUniqueId().toString())) {
            if (hasWorldGuard) {
                Result test = WorldGuardFlagsManager.testEntityFlag(Flags.VEHICLE_PERSONAL_REMOVE, player, vehicle);

                if (test == Result.ALLOW)
                    return true;
                if (test == Result.DENY)
                    return false;
                if (test == Result.BYPASS)
                    return true;
            }
        } else {
            if (hasWorldGuard) {
                Result test = WorldGuardFlagsManager.testEntityFlag(Flags.VEHICLE_REMOVE, player, vehicle);

                if (test == Result.ALLOW)
                    return true;
                if (test == Result.DENY)
                    return false;
                if (test == Result.BYPASS)
                    return true;
            }
        }

        // Outside regions, or without WorldGuard, removal follows the general entity-break
        // protection check.
        return ProtectionChecks.canBreakEntity(player, vehicle);
    }

    /*
     * VEHICLE PLACE
     */
    public static boolean canPlaceVehicle(Player player, Block block) {
        if (hasWorldGuard) {
            // VEHICLE_PLACE is tested at the clicked block, not at where the vehicle will end up.
            Result test = WorldGuardFlagsManager.testBlockFlag(Flags.VEHICLE_PLACE, player, block);

            if (test == Result.ALLOW)
                return true;
            if (test == Result.DENY)
                return false;
            if (test == Result.BYPASS)
                return true;
        }

        // Without a deciding region, placing a vehicle needs ordinary build permission at the
        // block.
        return ProtectionChecks.canBuild(block, player);
    }

    /*
     * PLACED BLOCK INTERACT
     */
    public static boolean canInteract_placedBlock(PlayerInteractEvent event) {
        // Delegates to the shared block check with the placed-block flag.
        if (!canInteract_block(event, Flags.PLACED_BLOCK_INTERACT))
            return false;

        return true;
    }

    /*
     * TRADE MACHINE ARMORSTAND INTERACT
     */
    public static boolean canInteract_tradeMachineArmorstand(Player player, Entity armorStand, boolean isCancelled) {
        // Used by callers that have no PlayerInteractAtEntityEvent and pass the cancelled state
        // themselves.
        if (!canInteract_entity(player, armorStand, Flags.TRADE_MACHINES_USE, isCancelled))
            return false;

        return true;
    }

    public static boolean canInteract_tradeMachineArmorstand(PlayerInteractAtEntityEvent event) {
        if (!canInteract_entity(event, Flags.TRADE_MACHINES_USE))
            return false;

        return true;
    }

    /*
     * PLACED FURNITURE INTERACT
     */
    public static boolean canInteract_furniture(PlayerInteractAtEntityEvent event) {
        if (!canInteract_entity(event, Flags.PLACED_FURNITURE_INTERACT))
            return false;

        return true;
    }

    /**
     * The fallback reads useInteractedBlock rather than isCancelled. An event whose item use was
     * denied but whose block use was not still allows the interaction.
     */
    private static boolean canInteract_block(PlayerInteractEvent event, StateFlag flag) {
        if (hasWorldGuard) {
            Result test = WorldGuardFlagsManager.testBlockFlag(flag, event.getPlayer(), event.getClickedBlock());

            if (test == Result.ALLOW)
                return true;
            if (test == Result.DENY)
                return false;
            if (test == Result.BYPASS)
                return true;
        }
        return event.useInteractedBlock() != Event.Result.DENY;
    }

    /**
     * Custom block clicks are tested at the clicked block, falling back to the custom event's own
     * cancelled state.
     */
    public static boolean canInteract_tradeMachineBlock(CustomBlockInteractEvent event) {
        if (hasWorldGuard) {
            Result test = WorldGuardFlagsManager.testBlockFlag(Flags.TRADE_MACHINES_USE, event.getPlayer(),
                    event.getBlockClicked());

            if (test == Result.ALLOW)
                return true;
            if (test == Result.DENY)
                return false;
            if (test == Result.BYPASS)
                return true;
        }
        return !event.isCancelled();
    }

    private static boolean canInteract_entity(PlayerInteractAtEntityEvent event, StateFlag flag) {
        if (hasWorldGuard) {
            Result test = WorldGuardFlagsManager.testEntityFlag(flag, event.getPlayer(), event.getRightClicked());

            if (test == Result.ALLOW)
                return true;
            if (test == Result.DENY)
                return false;
            if (test == Result.BYPASS)
                return true;
        }
        return !event.isCancelled();
    }

    /**
     * Same decision as the event overload, with the cancelled state passed in directly.
     */
    private static boolean canInteract_entity(Player player, Entity entity, StateFlag flag, boolean isCancelled) {
        if (hasWorldGuard) {
            Result test = WorldGuardFlagsManager.testEntityFlag(flag, player, entity);

            if (test == Result.ALLOW)
                return true;
            if (test == Result.DENY)
                return false;
            if (test == Result.BYPASS)
                return true;
        }
        return !isCancelled;
    }

    /*
     * DEFAULT WORLDGUARD FLAGS
     */
    public static boolean canRideEntitiesVanilla(Player player, Entity vehicle) {
        if (!hasWorldGuard)
            return true;

        return WorldGuardFlagsManager.canRideEntitiesVanilla(player, vehicle);
    }

    /**
     * Without WorldGuard there is no INTERACT flag to consult, so interaction is allowed.
     */
    public static boolean isWorldguardInteractFlagAllow(Player player, Location location) {
        if(!hasWorldGuard)
            return true;

        return WorldGuardFlagsManager.isInteractFlagAllow(player, location);
    }

}
