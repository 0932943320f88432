/*
 * Runs the same checks with no WorldGuard classes on the class path. It first proves the class is
 * absent, that ProtectionPlugins registered, that hasWorldGuard is false and that its flags stayed
 * null. Every verdict then comes from the event's state, or from the other listener at negative x.
 * This matches the outside-region cases of the WorldGuard test, except the interact-flag check,
 * which now answers true.
 */
package dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
 * Runs with WorldGuard's classes off the class path (see pom.xml): every check falls back. Another
 * protection plug-in refuses building and attacking at negative x.
 */
public class ProtectionPluginsWithoutWorldGuardTest
{
    /**
     * A host with no optional plug-in loaded.
     */
    static final PluginHost host = new PluginHost();
    static final CraftPlayer steve = host.player;

    static
    {
        // Registers the negative-x refusals, so the checks that take no event are refused at x -5.
        host.server.getPluginManager().registerEvents(new OtherProtection(), host.plugin);
    }

    @Test
    void withoutWorldGuardEveryCheckFallsBack()
    {
        // Class.forName on WorldGuard's main class must throw, so the run is known to lack
        // WorldGuard before any fallback is judged.
        assertThrows(ClassNotFoundException.class, () -> Class.forName("com.sk89q.worldguard.WorldGuard"));
        assertTrue(ProtectionPlugins.registered);
        assertFalse(ProtectionPlugins.hasWorldGuard);
        // With WorldGuard absent the flag fields stay null, and every check below still gives an
        // answer.
        assertNull(Flags.FURNITURE_SIT);

        CraftEntity here = Entities.at(host, 0), refused = Entities.at(host, -5);
        ItemStack stevesItem = Entities.ownedBy(steve);
        PlayerInteractAtEntityEvent cancelled = new PlayerInteractAtEntityEvent(steve, here);
        cancelled.setCancelled(true);
        // The cancelled event refuses, while the form with no event allows at x 0.
        assertFalse(ProtectionPlugins.canSitOnFurniture(steve, here, cancelled));
        assertTrue(ProtectionPlugins.canSitOnFurniture(steve, here));
        assertFalse(ProtectionPlugins.canSitOnVehicle(cancelled, stevesItem));
        // The vehicle is built at x 0 with steve's item; with no regions, its owner may sit.
        assertTrue(ProtectionPlugins.canSitOnVehicle(steve, Entities.vehicleAt(host, 0, stevesItem)));
        assertTrue(ProtectionPlugins.canPlaceVehicle(steve, host.world.getBlockAt(0, 5, 5)));
        // At x -5, the only place the other listener cancels, both placing and removing are
        // refused.
        assertFalse(ProtectionPlugins.canPlaceVehicle(steve, host.world.getBlockAt(-5, 5, 5)));
        assertTrue(ProtectionPlugins.canRemoveVehicle(steve, here, stevesItem));
        assertFalse(ProtectionPlugins.canRemoveVehicle(steve, refused, stevesItem));

        PlayerInteractEvent click = new PlayerInteractEvent(steve, host.world.getBlockAt(0, 5, 5));
        assertTrue(ProtectionPlugins.canInteract_placedBlock(click));
        click.setUseInteractedBlock(Event.Result.DENY);
        assertFalse(ProtectionPlugins.canInteract_placedBlock(click));
        assertFalse(ProtectionPlugins.canInteract_furniture(cancelled));
        // The event form of the armorstand check refuses on a cancelled event, and the form with
        // false allows at x 0.
        assertFalse(ProtectionPlugins.canInteract_tradeMachineArmorstand(cancelled));
        assertTrue(ProtectionPlugins.canInteract_tradeMachineArmorstand(steve, here, false));
        CustomBlockInteractEvent machine = new CustomBlockInteractEvent(steve, host.world.getBlockAt(0, 5, 5));
        machine.setCancelled(true);
        assertFalse(ProtectionPlugins.canInteract_tradeMachineBlock(machine));
        // Riding and the interact-flag check both answer true here, whereas with WorldGuard loaded
        // the interact check gave false outside any region.
        assertTrue(ProtectionPlugins.canRideEntitiesVanilla(steve, here));
        assertTrue(ProtectionPlugins.isWorldguardInteractFlagAllow(steve, new Location(host.world, 0, 5, 5)));
    }
}
