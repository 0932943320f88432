package itemsadder.packet;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

/**
 * A bone of a custom entity, at a fixed offset from the entity's position.
 */
public class EntityBone {
    /**
     * The bone's position in the world, following the entity.
     */
    public final Position position;

    EntityBone(Entity entity, double x, double y, double z) {
        position = new Position(entity, x, y, z);
    }

    public record Position(Entity entity, double x, double y, double z) {
        /**
         * The entity's position plus the offset: x, y, z.
         */
        public double[] toArray() {
            Location location = entity.getLocation();
            return new double[]{location.getX() + x, location.getY() + y, location.getZ() + z};
        }
    }
}
