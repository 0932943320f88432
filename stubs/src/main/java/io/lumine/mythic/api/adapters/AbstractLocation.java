// Small working replacement for MythicMobs' location wrapper.
package io.lumine.mythic.api.adapters;

import org.bukkit.Location;

public class AbstractLocation {
    private final Location location;

    public AbstractLocation(Location location) {
        this.location = location;
    }

    public Location getBukkitLocation() {
        return location;
    }
}
