// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.BoundingBox;

public interface Entity extends CommandSender, PersistentDataHolder {
    UUID getUniqueId();

    int getEntityId();

    Location getLocation();

    World getWorld();

    boolean isDead();

    void remove();

    EntityType getType();

    double getWidth();

    double getHeight();

    BoundingBox getBoundingBox();
}
