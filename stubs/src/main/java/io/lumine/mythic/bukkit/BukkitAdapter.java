// Small working replacement for MythicMobs' adapter between its own types and Bukkit's.
package io.lumine.mythic.bukkit;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public final class BukkitAdapter {
    private BukkitAdapter() {
    }

    public static Entity adapt(AbstractEntity entity) {
        return entity.getBukkitEntity();
    }

    public static AbstractLocation adapt(Location location) {
        return new AbstractLocation(location);
    }

    public static Location adapt(AbstractLocation location) {
        return location.getBukkitLocation();
    }
}
