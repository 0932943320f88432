/*
 * Checks the @bone targeter through MythicMobs' own targeting call. A custom entity spawned from
 * the registry gives one location for a known bone. An unknown bone, a plain mob or a non-living
 * entity gives none. Both tests spawn into the same static host world.
 */
package dev.lone.itemsadder.Core.OtherPlugins.MythicMobs.targeters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;

import itemsadder.packet.CustomEntity;
import itemsadder.packet.CustomEntityRegistry;
import itemsadder.packet.PluginHost;

import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;

class BoneTargeterTest
{
    /**
     * Built once for the class with MythicMobs loaded; its world holds every entity spawned here.
     */
    static final PluginHost host = new PluginHost(PluginHost.mythicMobs());

    @Test
    void aSkillWithTheBoneTargeterOnACustomEntityTargetsTheBone()
    {
        CustomEntity golem = CustomEntityRegistry.getInstance().spawn("mobs:stone_golem", new Location(host.world, 10, 64, -5));
        // The caster passed is the entity the custom entity wraps, not the CustomEntity itself,
        // and the bone is named inside the braces.
        Collection<AbstractLocation> targets = MythicBukkit.inst().getTargetedLocations(golem.getEntity(), "@bone{bone=head}");

        assertEquals(1, targets.size());
        Location target = BukkitAdapter.adapt(targets.iterator().next());
        assertSame(host.world, target.getWorld());
        // The golem stands at (10, 64, -5) and the head target comes back at (10, 66.5, -5): x and
        // z are kept and y is 2.5 higher.
        assertEquals(List.of(10.0, 66.5, -5.0), List.of(target.getX(), target.getY(), target.getZ()));
    }

    @Test
    void anUnknownBoneAnOrdinaryEntityAndANonLivingCasterGiveNoTarget()
    {
        Location at = new Location(host.world, 0, 64, 0);
        CustomEntity golem = CustomEntityRegistry.getInstance().spawn("mobs:stone_golem", at);

        // tail is not a bone of this model, a zombie is not a custom entity, and a dropped item is
        // not living; each must give an empty collection rather than throw.
        assertTrue(MythicBukkit.inst().getTargetedLocations(golem.getEntity(), "@bone{bone=tail}").isEmpty());
        assertTrue(MythicBukkit.inst().getTargetedLocations(host.world.spawnEntity(at, EntityType.ZOMBIE), "@bone{bone=head}").isEmpty());
        assertTrue(MythicBukkit.inst().getTargetedLocations(host.world.spawnEntity(at, EntityType.ITEM), "@bone{bone=head}").isEmpty());
    }
}
