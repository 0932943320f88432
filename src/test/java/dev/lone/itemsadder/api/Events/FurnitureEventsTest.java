/*
 * Checks the furniture placement events. A recorder listener logs each event and cancels the
 * pre-place and place events. Four events are fired by hand, and their order, cancelled state and
 * reported id, player, location and entity are compared. A success event naming an entity that was
 * never spawned for the chair must report no furniture.
 */
package dev.lone.itemsadder.api.Events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import itemsadder.packet.EntityVehicleUtils;
import itemsadder.packet.PluginHost;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntity;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

public class FurnitureEventsTest
{
    static final PluginHost host = new PluginHost();

    public static class Recorder implements Listener
    {
        final List<Event> seen = new ArrayList<>();

        @EventHandler
        public void onPrePlace(FurniturePrePlaceEvent event)
        {
            seen.add(event);
            event.setCancelled(true);
        }

        @EventHandler
        public void onPlace(FurniturePlaceEvent event)
        {
            seen.add(event);
            event.setCancelled(true);
        }

        @EventHandler
        public void onPlaced(FurniturePlaceSuccessEvent event)
        {
            seen.add(event);
        }
    }

    /**
     * Wraps a new server entity with a random UUID, so each call gives a distinct entity;
     * notFurniture relies on this.
     */
    static CraftEntity entity()
    {
        return new CraftEntity(host.server, new net.minecraft.world.entity.Entity(host.world.getHandle(), UUID.randomUUID()));
    }

    @Test
    void furnitureEventsReachListenersWithTheirDataAndCanBeCancelled()
    {
        Recorder recorder = new Recorder();
        host.server.getPluginManager().registerEvents(recorder, host.plugin);
        // Every event below takes its namespaced id from this chair definition.
        EntityVehicleUtils chair = new EntityVehicleUtils(new EntityVehicleUtils.Definition("shop:chair", false), null);
        Location where = new Location(host.world, 3, 64, 4);
        CraftEntity placed = entity();
        // Linking placed to the chair lets the success event resolve getFurniture back to the
        // chair; the extra entity from entity() has no such link.
        chair.spawned(placed);

        FurniturePrePlaceEvent prePlace = new FurniturePrePlaceEvent(host.player, chair, where);
        FurniturePlaceEvent place = new FurniturePlaceEvent(host.player, chair);
        FurniturePlaceSuccessEvent success = new FurniturePlaceSuccessEvent(host.player, placed, chair);
        FurniturePlaceSuccessEvent notFurniture = new FurniturePlaceSuccessEvent(host.player, entity(), chair);
        // Each event is called on its own, so cancelling one never stops the next from being
        // fired.
        for (Event event : List.of(prePlace, place, success, notFurniture))
            host.server.getPluginManager().callEvent(event);

        assertEquals(List.of(prePlace, place, success, notFurniture), recorder.seen);
        // Both cancelled flags come from the recorder's handlers, showing that listeners can stop
        // a placement.
        assertTrue(prePlace.isCancelled() && place.isCancelled());
        assertEquals("shop:chair", prePlace.getNamespacedID());
        assertSame(where, prePlace.getLocation());
        assertEquals("shop:chair", place.getNamespacedID());
        assertEquals("shop:chair", success.getNamespacedID());
        assertSame(host.player, success.getPlayer());
        assertSame(placed, success.getBukkitEntity());
        assertEquals("shop:chair", success.getFurniture().getNamespacedID());
        assertSame(placed, success.getFurniture().getEntity());
        assertNull(notFurniture.getFurniture());
    }
}
