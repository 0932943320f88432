/*
 * Spawns mobs in the host world, attaches goals through MobGoalSupport and advances the server
 * with host.server.tick to watch what happens. Each test places its own blocks and mobs, and the
 * retaliation test relies on spawn() always using the point (0, 64, 0).
 */
package itemsadder.packet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftMob;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.junit.jupiter.api.Test;

class MobGoalSupportTest
{
    static final PluginHost host = new PluginHost();
    static final MobGoalSupport goals = (MobGoalSupport) ServiceLocator.get(MobGoalSupport.class);

    /**
     * Every mob spawned here starts at (0, 64, 0). The retaliation test compares against that
     * point to show a mob stayed put.
     */
    Mob spawn(EntityType type)
    {
        return (Mob) host.world.spawnEntity(new Location(host.world, 0, 64, 0), type);
    }

    @Test
    void aDiggingMobDigsTheMatchingBlockItStandsInAndLeavesAnotherBlock()
    {
        Mob digger = (Mob) host.world.spawnEntity(new Location(host.world, 20, 64, 20), EntityType.ZOMBIE);
        Mob idle = (Mob) host.world.spawnEntity(new Location(host.world, 30, 64, 30), EntityType.ZOMBIE);
        ((CraftMob) digger).getHandle().baby = true;
        ((CraftMob) idle).getHandle().baby = true;
        // The predicate accepts only stone. The digger stands in stone and the idle mob in dirt,
        // so only the first block should turn to air and only the digger's eaten counter should
        // reach 1.
        host.world.getBlockAt(20, 64, 20).setType(Material.STONE);
        host.world.getBlockAt(30, 64, 30).setType(Material.DIRT);
        goals.addDigBlockGoal(digger, 1, state -> state.getType() == Material.STONE);
        goals.addDigBlockGoal(idle, 1, state -> state.getType() == Material.STONE);

        // 2000 ticks give the dig goal ample time to fire.
        host.server.tick(2000);
        assertEquals(Material.AIR, host.world.getBlockAt(20, 64, 20).getType());
        assertEquals(1, ((CraftMob) digger).getHandle().eaten);
        assertEquals(Material.DIRT, host.world.getBlockAt(30, 64, 30).getType());
        assertEquals(0, ((CraftMob) idle).getHandle().eaten);
    }

    @Test
    void aWanderingMobMovesAtOnceThenEveryMinToMaxTicks()
    {
        Mob mob = spawn(EntityType.ZOMBIE);
        // Wander with a gap of 20 to 40 ticks. The loop records each tick on which the position
        // changed.
        goals.addRandomWanderGoal(mob, 1, 20, 40);
        List<Integer> moves = new ArrayList<>();
        Location last = mob.getLocation();
        for (int tick = 1; tick <= 300; tick++)
        {
            host.server.tick(1);
            if (!mob.getLocation().equals(last))
                moves.add(tick);
            last = mob.getLocation();
        }
        assertEquals(1, moves.get(0));
        // A first move at tick 1 followed by gaps of at most 40 gives at least ticks 1, 41, 81 and
        // so on up to 281 within 300 ticks, which is eight moves.
        assertTrue(moves.size() >= 8, moves.toString());
        for (int i = 1; i < moves.size(); i++)
        {
            int gap = moves.get(i) - moves.get(i - 1);
            assertTrue(gap >= 20 && gap <= 40, moves.toString());
        }
    }

    @Test
    void aMobTargetsItsAttackerOnceHurtAndFirstMovesAsItsChanceSays()
    {
        Mob stays = spawn(EntityType.ZOMBIE);
        Mob moves = spawn(EntityType.ZOMBIE);
        // A chance of 0 versus 1 decides whether the mob takes a step when it first retaliates.
        goals.addRetaliateGoal(stays, 1, false, 0f);
        goals.addRetaliateGoal(moves, 1, false, 1f);
        host.server.tick(5);
        // Without damage, no target is set.
        assertNull(stays.getTarget());

        Mob attacker = spawn(EntityType.COW);
        // Each mob should target whoever damaged it: a cow for the first and the player for the
        // second.
        stays.damage(1, attacker);
        moves.damage(1, host.player);
        Location before = moves.getLocation();
        host.server.tick(1);

        assertSame(attacker, stays.getTarget());
        // The chance-0 mob stays at its spawn point, while the chance-1 mob has moved after one
        // tick.
        assertEquals(new Location(host.world, 0, 64, 0), stays.getLocation());
        assertSame(host.player, moves.getTarget());
        assertNotEquals(before, moves.getLocation());
    }
}
