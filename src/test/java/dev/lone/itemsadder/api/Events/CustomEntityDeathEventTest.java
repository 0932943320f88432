/*
 * Checks CustomEntityDeathEvent through a listener that records every event it receives. One test
 * damages a plain zombie and a custom golem and expects an event only for the golem's lethal hit,
 * carrying its id, its entity and the killing player. The other test spawns a golem, then disables
 * and re-enables the plug-in, and expects the golem's head bone and death event to still work.
 */
package dev.lone.itemsadder.api.Events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;

import itemsadder.packet.CustomEntity;
import itemsadder.packet.CustomEntityRegistry;
import itemsadder.packet.PluginHost;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

class CustomEntityDeathEventTest
{
    static final PluginHost host = new PluginHost(PluginHost.mythicMobs());

    public static class Recorder implements Listener
    {
        final List<CustomEntityDeathEvent> events = new ArrayList<>();

        @EventHandler
        public void onDeath(CustomEntityDeathEvent event)
        {
            events.add(event);
        }
    }

    @Test
    void aListenerGetsTheIdEntityAndKillerWhenACustomEntityDiesAndNothingForAnOrdinaryOne()
    {
        Recorder recorder = new Recorder();
        host.server.getPluginManager().registerEvents(recorder, host.plugin);
        Location at = new Location(host.world, 3, 64, 3);
        CustomEntity golem = CustomEntityRegistry.getInstance().spawn("mobs:stone_golem", at);
        LivingEntity zombie = (LivingEntity) host.world.spawnEntity(at, EntityType.ZOMBIE);

        // The zombie dies and the golem takes a non-lethal 5, so neither an ordinary death nor
        // damage alone may produce an event.
        zombie.damage(100, host.player);
        golem.getEntity().damage(5, host.player);
        assertTrue(recorder.events.isEmpty());

        golem.getEntity().damage(100, host.player);
        assertEquals(1, recorder.events.size());
        CustomEntityDeathEvent event = recorder.events.get(0);
        assertEquals("mobs:stone_golem", event.getNamespacedID());
        assertSame(golem.getEntity(), event.getEntity());
        assertSame(host.player, event.getKiller());
    }

    @Test
    void aCustomEntitySpawnedBeforeAReloadKeepsItsBonesAndDeathEvent()
    {
        CustomEntity golem = CustomEntityRegistry.getInstance().spawn("mobs:stone_golem", new Location(host.world, 10, 64, -5));
        host.server.getPluginManager().disablePlugin(host.plugin);
        host.server.getPluginManager().enablePlugin(host.plugin);
        // Registered after the re-enable, so the recorder is in place for the death below.
        Recorder recorder = new Recorder();
        host.server.getPluginManager().registerEvents(recorder, host.plugin);

        Location head = BukkitAdapter.adapt(MythicBukkit.inst().getTargetedLocations(golem.getEntity(), "@bone{bone=head}").iterator().next());
        // The golem was spawned at y 64, so the head bone sits 2.5 blocks above that point, at
        // 66.5.
        assertEquals(66.5, head.getY());
        golem.getEntity().damage(100, host.player);
        // The first recorded event is the golem's, since this recorder saw nothing before that
        // death.
        assertEquals("mobs:stone_golem", recorder.events.get(0).getNamespacedID());
    }
}
