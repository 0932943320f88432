// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundChunksBiomesPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkCoordIntPair;
import net.minecraft.world.level.chunk.Chunk;

/** Tracks entities: a player sees an entity in the same level within the view distance (horizontally). */
public class PlayerChunkMap {
    private final WorldServer level;
    /** The view distance, in chunks. */
    public int viewDistance = 10;

    public PlayerChunkMap(WorldServer level) {
        this.level = level;
    }

    /** Resends the biomes of the chunks to the level's players. */
    public void b(List<Chunk> chunks) {
        ClientboundChunksBiomesPacket packet = new ClientboundChunksBiomesPacket(List.copyOf(chunks));
        for (EntityPlayer player : level.A())
            player.g.b(packet);
    }

    /** Whether a player of the level is within the view distance of the chunk. */
    public boolean b(ChunkCoordIntPair chunk) {
        return level.A().stream().anyMatch(p -> Math.abs(((int) Math.floor(p.getX()) >> 4) - chunk.x()) <= viewDistance
                && Math.abs(((int) Math.floor(p.getZ()) >> 4) - chunk.z()) <= viewDistance);
    }

    /** Sends the packet to the players that track the entity, not to the entity itself. */
    public void a(Entity entity, Packet<?> packet) {
        tracker(entity).b(packet);
    }

    public EntityTracker tracker(Entity entity) {
        return new EntityTracker(entity);
    }

    public class EntityTracker {
        private final Entity entity;

        EntityTracker(Entity entity) {
            this.entity = entity;
        }

        /** The players that see the entity. */
        public List<EntityPlayer> seenBy() {
            double range = viewDistance * 16.0;
            return level.A().stream().filter(p -> p != entity && Math.pow(p.getX() - entity.getX(), 2) + Math.pow(p.getZ() - entity.getZ(), 2) <= range * range).toList();
        }

        /** Sends to every player that sees the entity. */
        public void b(Packet<?> packet) {
            for (EntityPlayer player : seenBy())
                player.g.b(packet);
        }
    }
}
