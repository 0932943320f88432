/*
 * Samples points along the look direction at a fixed step and records whether the target block or
 * an entity was reached first. Callers read the outcome through hasHit, hasEntity and getEntity.
 */
package itemsadder.packet;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * A ray from a player's eyes along the look direction, walked in steps: it stops at the first
 * entity whose box holds the point, or at the first solid block (the player's target block).
 */
public class RayTrace {
    private final RayTraceType type;
    private final Entity entity;

    private RayTrace(RayTraceType type, Entity entity) {
        this.type = type;
        this.entity = entity;
    }

    public static RayTrace cast(Player player, int maxDistance, double step) {
        // The target block is found once, up front. The walk only checks whether a sample falls
        // inside that block's cell.
        Block block = player.getTargetBlockExact(maxDistance);
        Location eye = player.getEyeLocation();
        Vector direction = eye.getDirection();
        World world = player.getWorld();
        // Samples lie at 0, step, 2·step and so on, up to maxDistance. For example, maxDistance 5
        // and step 0.5 give 11 samples. The step must be positive, or the loop never ends.
        for (double travelled = 0; travelled <= maxDistance; travelled += step) {
            double x = eye.getX() + direction.getX() * travelled;
            double y = eye.getY() + direction.getY() * travelled;
            double z = eye.getZ() + direction.getZ() * travelled;
            // The block is tested before entities at each sample, so an entity standing in the
            // target block's cell loses to the block.
            if (block != null && block.getX() == (int) Math.floor(x) && block.getY() == (int) Math.floor(y) && block.getZ() == (int) Math.floor(z))
                return new RayTrace(RayTraceType.BLOCK, null);
            // Every entity in the world except the player is tested at each sample.
            for (Entity entity : world.getEntities()) {
                if (entity != player && contains(entity, x, y, z))
                    return new RayTrace(RayTraceType.ENTITY, entity);
            }
        }
        return new RayTrace(RayTraceType.NONE, null);
    }

    private static boolean contains(Entity entity, double x, double y, double z) {
        Location at = entity.getLocation();
        double halfWidth = entity.getWidth() / 2;
        // The box is a square column centred on the entity. For example, width 0.6 spans ±0.3
        // horizontally, from the feet up to the feet plus the height.
        return Math.abs(x - at.getX()) <= halfWidth && Math.abs(z - at.getZ()) <= halfWidth
                && y >= at.getY() && y <= at.getY() + entity.getHeight();
    }

    public boolean hasHit(RayTraceType type) {
        return this.type == type;
    }

    public boolean hasEntity() {
        return entity != null;
    }

    public Entity getEntity() {
        return entity;
    }
}
