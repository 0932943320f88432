package itemsadder.packet;

import org.bukkit.Location;

/**
 * Location helpers for log lines.
 */
public final class LocationFormatter
{
    private LocationFormatter()
    {
    }

    /**
     * "world x y z" with the block coordinates; a location without a world shows "null".
     */
    public static String format(Location location)
    {
        return (location.getWorld() == null ? null : location.getWorld().getName()) + " " + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ();
    }
}
