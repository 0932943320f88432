package itemsadder.packet;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Who sees a place, and what the other plug-ins on the server allow a player to do there: a
 * check fires the event the action would fire and reads whether a plug-in cancelled it.
 */
public final class ProtectionChecks {
    private ProtectionChecks() {
    }

    /**
     * The players of the location's world whose view, the server's view distance in chunks
     * around their own chunk, holds the location's chunk.
     */
    public static List<Player> getViewers(Location location) {
        int distance = Bukkit.getViewDistance();
        int chunkX = location.getBlockX() >> 4;
        int chunkZ = location.getBlockZ() >> 4;
        return location.getWorld().getPlayers().stream()
                .filter(p -> Math.abs((p.getLocation().getBlockX() >> 4) - chunkX) <= distance
                        && Math.abs((p.getLocation().getBlockZ() >> 4) - chunkZ) <= distance)
                .toList();
    }

    /**
     * The players of the location's world within range blocks of it.
     */
    public static List<Player> getNearbyPlayers(Location location, int range) {
        double rangeSquared = (double) range * range;
        return location.getWorld().getPlayers().stream()
                .filter(p -> p.getLocation().distanceSquared(location) <= rangeSquared)
                .toList();
    }

    /**
     * Whether the player may change the block: no plug-in cancels its break there.
     */
    public static boolean canBuild(Block block, Player player) {
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        Bukkit.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }

    /**
     * Whether the player may break the entity: no plug-in cancels the player's attack on it.
     */
    public static boolean canBreakEntity(Player player, Entity entity) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(player, entity, EntityDamageEvent.DamageCause.ENTITY_ATTACK, 1);
        Bukkit.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }
}
