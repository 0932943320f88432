// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import net.minecraft.network.protocol.game.PacketPlayOutEntityStatus;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.World;

public class WorldServer extends World {
    private final List<EntityPlayer> players = new CopyOnWriteArrayList<>();
    private final ChunkProviderServer chunkSource = new ChunkProviderServer(this);
    /** The chunk source. */
    public final ChunkProviderServer J = chunkSource;
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final GameRules gameRules = new GameRules();

    /** The players in this world. */
    public List<EntityPlayer> A() {
        return players;
    }

    /** The chunk source. */
    public ChunkProviderServer n() {
        return chunkSource;
    }

    @Override
    public ChunkProviderServer T() {
        return chunkSource;
    }

    /** The game rules. */
    public GameRules P() {
        return gameRules;
    }

    @Override
    public void a(Entity entity, byte event) {
        chunkSource.a.a(entity, new PacketPlayOutEntityStatus(entity.ar(), event));
    }

    /** The entity with the UUID, or null. */
    public Entity b(UUID uuid) {
        return Stream.concat(players.stream(), entities.stream()).filter(e -> e.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    /** The entity with the id, or null. */
    public Entity a(int id) {
        return Stream.concat(players.stream(), entities.stream()).filter(e -> e.ar() == id).findFirst().orElse(null);
    }

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    /** The entities other than players. */
    public List<Entity> getEntities() {
        return entities;
    }

    /** One tick of every entity; the removed ones leave the world. */
    public void tickEntities() {
        for (Entity entity : entities)
            if (!entity.isRemoved())
                entity.tick();
        entities.removeIf(Entity::isRemoved);
    }
}
