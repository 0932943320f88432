/*
 * Checks ProtectionChecks' range and view-distance filters, with players placed at set distances
 * in one world and one player in another.
 */
package itemsadder.packet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class ProtectionChecksTest
{
    static final PluginHost host = new PluginHost();

    @Test
    void nearbyPlayersAreWithinTheRangeAndViewersWithinTheViewDistance()
    {
        CraftPlayer alex = host.server.addPlayer("Alex", host.world);
        alex.getHandle().setPosRaw(30, 0, 0, 0, 0);
        CraftPlayer far = host.server.addPlayer("Far", host.world);
        far.getHandle().setPosRaw(16 * 11, 0, 0, 0, 0);
        host.server.addPlayer("Elsewhere", host.server.createWorld("nether"));
        Location origin = new Location(host.world, 0, 0, 0);

        // Alex is 30 blocks away: a range of 25 leaves him out, 30 takes him in, and the nether
        // player never appears.
        assertEquals(List.of(host.player), ProtectionChecks.getNearbyPlayers(origin, 25));
        assertEquals(List.of(host.player, alex), ProtectionChecks.getNearbyPlayers(origin, 30));
        assertEquals(List.of(host.player, alex), ProtectionChecks.getViewers(origin));
        // Far is 176 blocks from the origin but 160 from x 16, so only this query includes him.
        assertEquals(List.of(host.player, alex, far), ProtectionChecks.getViewers(new Location(host.world, 16, 0, 0)));
    }
}
