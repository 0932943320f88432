package itemsadder.packet;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * Location helpers: log lines, drops.
 */
final class LocationFormatter {
    private LocationFormatter() {
    }

    /**
     * "world x y z" with the block coordinates; a location without a world shows "null".
     */
    public static String format(Location location) {
        return (location.getWorld() == null ? null : location.getWorld().getName()) + " " + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ();
    }

    /**
     * Drops the item in the world at the location.
     */
    public static void dropItemAt(Location location, ItemStack item) {
        location.getWorld().dropItem(location, item);
    }
}
