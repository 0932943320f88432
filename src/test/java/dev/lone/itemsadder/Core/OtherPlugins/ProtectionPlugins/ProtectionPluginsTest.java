/*
 * Calls each ProtectionPlugins check against entities and blocks at one of four x values: in the
 * deny region, in the allow region, outside both, or at negative x where OtherProtection cancels.
 * It then asserts the verdict. The regions are set up once in the static block, and every test
 * shares the same host, players and regions. Outside the regions a verdict falls back to the
 * passed event's state. Forms that take no event still come back false at negative x, so the other
 * listener's refusals reach them.
 */
package dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.StateFlag.State;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;

import dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins.Plugins.Flags;
import dev.lone.itemsadder.api.Events.CustomBlockInteractEvent;

import itemsadder.packet.PluginHost;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * WorldGuard with two regions: "deny" around x 100..110, "allow" around x 200..210; x 0 is outside
 * both. Another protection plug-in refuses building and attacking at negative x.
 */
public class ProtectionPluginsTest
{
    /**
     * Static fields and the static block run in textual order: the host first, then the two
     * players made from it, then the region setup.
     */
    static final PluginHost host = new PluginHost(PluginHost.worldGuard());
    static final CraftPlayer steve = host.player;
    /**
     * A second player who does not own the vehicle item, for the personal-flag cases.
     */
    static final CraftPlayer alex = host.server.addPlayer("Alex", host.world);
    /**
     * 105 lies in deny (100..110), 205 in allow (200..210), 0 in neither, and -5 is below 0, where
     * OtherProtection cancels.
     */
    static final int DENY = 105, ALLOW = 205, OUTSIDE = 0, REFUSED = -5;

    static
    {
        RegionManager regions = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(host.world));
        ProtectedCuboidRegion deny = new ProtectedCuboidRegion("deny", BlockVector3.at(100, 0, 0), BlockVector3.at(110, 100, 10));
        // deny leaves VEHICLE_SIT, VEHICLE_PERSONAL_SIT, VEHICLE_PLACE, VEHICLE_REMOVE and
        // INTERACT unset, which several assertions below rely on; RIDE is WorldGuard's own flag,
        // not one of the plug-in's Flags.
        deny.setFlag(Flags.FURNITURE_SIT, State.DENY);
        deny.setFlag(Flags.VEHICLE_PERSONAL_REMOVE, State.DENY);
        deny.setFlag(Flags.PLACED_BLOCK_INTERACT, State.DENY);
        deny.setFlag(Flags.PLACED_FURNITURE_INTERACT, State.DENY);
        deny.setFlag(Flags.TRADE_MACHINES_USE, State.DENY);
        deny.setFlag(com.sk89q.worldguard.protection.flags.Flags.RIDE, State.DENY);
        regions.addRegion(deny);
        ProtectedCuboidRegion allow = new ProtectedCuboidRegion("allow", BlockVector3.at(200, 0, 0), BlockVector3.at(210, 100, 10));
        allow.setFlag(Flags.FURNITURE_SIT, State.ALLOW);
        allow.setFlag(Flags.VEHICLE_SIT, State.ALLOW);
        // The personal sit flag is DENY while the general sit flag is ALLOW, so the vehicle's
        // owner is refused where other players are let in.
        allow.setFlag(Flags.VEHICLE_PERSONAL_SIT, State.DENY);
        allow.setFlag(Flags.VEHICLE_PLACE, State.ALLOW);
        allow.setFlag(Flags.VEHICLE_REMOVE, State.ALLOW);
        allow.setFlag(Flags.TRADE_MACHINES_USE, State.ALLOW);
        allow.setFlag(com.sk89q.worldguard.protection.flags.Flags.INTERACT, State.ALLOW);
        regions.addRegion(allow);
        // Cancels breaks and attacks at negative x, which is how the REFUSED cases come back
        // false.
        host.server.getPluginManager().registerEvents(new OtherProtection(), host.plugin);
    }

    @Test
    void sittingOnFurnitureIsRefusedInADenyingRegionAndFollowsTheEventOutside()
    {
        CraftEntity inDeny = Entities.at(host, DENY), inAllow = Entities.at(host, ALLOW), outside = Entities.at(host, OUTSIDE);
        // The event's own target is the outside entity; the region used comes from the entity
        // argument, and the event counts only for its cancelled state.
        PlayerInteractAtEntityEvent event = new PlayerInteractAtEntityEvent(steve, outside);

        assertFalse(ProtectionPlugins.canSitOnFurniture(steve, inDeny, event));
        assertTrue(ProtectionPlugins.canSitOnFurniture(steve, outside, event));
        // Once the event is cancelled, sitting outside is refused, yet in allow it still passes:
        // an explicit region flag outranks the event.
        event.setCancelled(true);
        assertFalse(ProtectionPlugins.canSitOnFurniture(steve, outside, event));
        assertTrue(ProtectionPlugins.canSitOnFurniture(steve, inAllow, event));

        // Without an event the region decides alone, and outside any region sitting is allowed.
        assertFalse(ProtectionPlugins.canSitOnFurniture(steve, inDeny));
        assertTrue(ProtectionPlugins.canSitOnFurniture(steve, outside));
        CraftPlayer bypassing = host.server.addPlayer("Admin", host.world);
        // With the world bypass permission the player may sit even in deny, and even with the
        // event that was cancelled above.
        bypassing.addAttachment(host.plugin, "worldguard.region.bypass.world", true);
        assertTrue(ProtectionPlugins.canSitOnFurniture(bypassing, inDeny, event));
    }

    @Test
    void vehicleChecksTakeThePersonalFlagForTheOwnerAndFallBackOutsideRegions()
    {
        ItemStack stevesItem = Entities.ownedBy(steve);
        // Both vehicles carry the item owned by steve, so steve is the owner and alex is not.
        CraftEntity inAllow = Entities.vehicleAt(host, ALLOW, stevesItem), inDeny = Entities.vehicleAt(host, DENY, stevesItem);

        // in "allow" the personal flag denies and the general one allows
        assertFalse(ProtectionPlugins.canSitOnVehicle(new PlayerInteractAtEntityEvent(steve, inAllow), stevesItem));
        assertTrue(ProtectionPlugins.canSitOnVehicle(new PlayerInteractAtEntityEvent(alex, inAllow), stevesItem));
        // The form that takes a player and an entity, with no item, gives the same verdicts as the
        // event form, so the owner is found through the vehicle set up in vehicleAt.
        assertFalse(ProtectionPlugins.canSitOnVehicle(steve, inAllow));
        assertTrue(ProtectionPlugins.canSitOnVehicle(alex, inAllow));
        // in "deny" neither is set: the personal flag allows by default, the general one does not
        assertTrue(ProtectionPlugins.canSitOnVehicle(steve, inDeny));
        assertFalse(ProtectionPlugins.canSitOnVehicle(alex, inDeny));
        // A plain entity in deny with no vehicle data is refused for alex as well.
        assertFalse(ProtectionPlugins.canSitOnVehicle(alex, Entities.at(host, DENY)));
        PlayerInteractAtEntityEvent outside = new PlayerInteractAtEntityEvent(steve, Entities.at(host, OUTSIDE));
        outside.setCancelled(true);
        // Outside regions a cancelled event refuses, while the form with no event allows.
        assertFalse(ProtectionPlugins.canSitOnVehicle(outside, stevesItem));
        assertTrue(ProtectionPlugins.canSitOnVehicle(steve, Entities.at(host, OUTSIDE)));

        // Placing passes in allow and outside, is refused in deny although deny never sets
        // VEHICLE_PLACE, and is refused at -5 by the other listener.
        assertTrue(ProtectionPlugins.canPlaceVehicle(steve, host.world.getBlockAt(ALLOW, 5, 5)));
        assertFalse(ProtectionPlugins.canPlaceVehicle(steve, host.world.getBlockAt(DENY, 5, 5)));
        assertTrue(ProtectionPlugins.canPlaceVehicle(steve, host.world.getBlockAt(OUTSIDE, 5, 5)));
        assertFalse(ProtectionPlugins.canPlaceVehicle(steve, host.world.getBlockAt(REFUSED, 5, 5)));

        // deny sets VEHICLE_PERSONAL_REMOVE to DENY, so even the owner is refused there, and alex
        // is refused because the general remove flag is unset there; alex may remove in allow and
        // outside, and at -5 even the owner is refused.
        assertFalse(ProtectionPlugins.canRemoveVehicle(steve, inDeny, stevesItem));
        assertFalse(ProtectionPlugins.canRemoveVehicle(alex, inDeny, stevesItem));
        assertTrue(ProtectionPlugins.canRemoveVehicle(alex, inAllow, stevesItem));
        assertTrue(ProtectionPlugins.canRemoveVehicle(alex, Entities.at(host, OUTSIDE), stevesItem));
        assertFalse(ProtectionPlugins.canRemoveVehicle(steve, Entities.at(host, REFUSED), stevesItem));
    }

    @Test
    void interactAndTradeMachineChecksFollowTheirFlagsThenTheEvent()
    {
        PlayerInteractEvent blockInDeny = new PlayerInteractEvent(steve, host.world.getBlockAt(DENY, 5, 5));
        PlayerInteractEvent blockOutside = new PlayerInteractEvent(steve, host.world.getBlockAt(OUTSIDE, 5, 5));
        assertFalse(ProtectionPlugins.canInteract_placedBlock(blockInDeny));
        assertTrue(ProtectionPlugins.canInteract_placedBlock(blockOutside));
        // A DENY on useInteractedBlock refuses outside regions, just as a cancelled event does for
        // the entity checks.
        blockOutside.setUseInteractedBlock(Event.Result.DENY);
        assertFalse(ProtectionPlugins.canInteract_placedBlock(blockOutside));

        CraftEntity inDeny = Entities.at(host, DENY), inAllow = Entities.at(host, ALLOW), outside = Entities.at(host, OUTSIDE);
        assertFalse(ProtectionPlugins.canInteract_furniture(new PlayerInteractAtEntityEvent(steve, inDeny)));
        PlayerInteractAtEntityEvent cancelled = new PlayerInteractAtEntityEvent(steve, outside);
        cancelled.setCancelled(true);
        assertFalse(ProtectionPlugins.canInteract_furniture(cancelled));
        assertTrue(ProtectionPlugins.canInteract_furniture(new PlayerInteractAtEntityEvent(steve, outside)));

        assertFalse(ProtectionPlugins.canInteract_tradeMachineArmorstand(new PlayerInteractAtEntityEvent(steve, inDeny)));
        // The boolean changes the outside verdict: with true the armorstand outside is refused,
        // with false it is allowed; in allow, TRADE_MACHINES_USE passes it with true.
        assertTrue(ProtectionPlugins.canInteract_tradeMachineArmorstand(steve, inAllow, true));
        assertFalse(ProtectionPlugins.canInteract_tradeMachineArmorstand(steve, outside, true));
        assertTrue(ProtectionPlugins.canInteract_tradeMachineArmorstand(steve, outside, false));

        CustomBlockInteractEvent machineInAllow = new CustomBlockInteractEvent(steve, host.world.getBlockAt(ALLOW, 5, 5));
        machineInAllow.setCancelled(true);
        // In allow the flag lets the machine through even though its event is cancelled.
        assertTrue(ProtectionPlugins.canInteract_tradeMachineBlock(machineInAllow));
        assertFalse(ProtectionPlugins.canInteract_tradeMachineBlock(new CustomBlockInteractEvent(steve, host.world.getBlockAt(DENY, 5, 5))));
        CustomBlockInteractEvent machineOutside = new CustomBlockInteractEvent(steve, host.world.getBlockAt(OUTSIDE, 5, 5));
        assertTrue(ProtectionPlugins.canInteract_tradeMachineBlock(machineOutside));
        machineOutside.setCancelled(true);
        assertFalse(ProtectionPlugins.canInteract_tradeMachineBlock(machineOutside));
    }

    @Test
    void vanillaRideRefusesOnlyAnExplicitDenyAndInteractPassesOnlyAnExplicitAllow()
    {
        // RIDE refuses only where it is set to DENY and lets outside pass, whereas the interact
        // check needs an explicit INTERACT allow, so both deny (unset) and outside give false.
        assertFalse(ProtectionPlugins.canRideEntitiesVanilla(steve, Entities.at(host, DENY)));
        assertTrue(ProtectionPlugins.canRideEntitiesVanilla(steve, Entities.at(host, ALLOW)));
        assertTrue(ProtectionPlugins.canRideEntitiesVanilla(steve, Entities.at(host, OUTSIDE)));

        assertTrue(ProtectionPlugins.isWorldguardInteractFlagAllow(steve, new Location(host.world, ALLOW, 5, 5)));
        assertFalse(ProtectionPlugins.isWorldguardInteractFlagAllow(steve, new Location(host.world, DENY, 5, 5)));
        assertFalse(ProtectionPlugins.isWorldguardInteractFlagAllow(steve, new Location(host.world, OUTSIDE, 5, 5)));
    }
}
