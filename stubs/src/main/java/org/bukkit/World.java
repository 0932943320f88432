// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();

    UUID getUID();

    List<Player> getPlayers();

    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    Chunk getChunkAt(int x, int z);

    Chunk[] getLoadedChunks();

    int getMinHeight();

    int getMaxHeight();

    Entity spawnEntity(Location location, EntityType type);

    int getViewDistance();

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);

    void playSound(Location location, String sound, float volume, float pitch);

    /** The players and the other entities. */
    List<Entity> getEntities();

    Item dropItem(Location location, ItemStack item);
}
