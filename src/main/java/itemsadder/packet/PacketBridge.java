package itemsadder.packet;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;

/**
 * Packets on the running server version: sending to players, sounds, virtual entities, and reading
 * or rewriting ProtocolLib packets. PacketSender is the entry the rest of the plug-in calls.
 */
public interface PacketBridge {
    /**
     * Each player's "encoder" context; a null value means the lookup found none.
     */
    Map<Player, ChannelHandlerContext> contextCache = Collections.synchronizedMap(new HashMap<>());
    Map<Player, ChannelPipeline> pipelineCache = Collections.synchronizedMap(new HashMap<>());

    /**
     * Forgets the player's cached context and pipeline.
     */
    default void clearHandlers(Player p) {
        contextCache.remove(p);
        pipelineCache.remove(p);
    }

    void setSoundHolder(Object packet, Object soundEvent);

    Object soundEffectOf(String soundKey);

    String soundIdOf(Object packet);

    EnumWrappers.PlayerDigType readDigType(PacketContainer packet);

    VehicleInput readSteerVehicle(PacketContainer packet);

    void playSound(String key, float volume, float pitch, SoundCategory category, Location location);

    void stopSound(String key, SoundCategory category, Location location);

    void playSoundReplacing(String key, float volume, float pitch, SoundCategory category, Location location);

    void writeEquipment(PacketContainer packet);

    void transferPlayer(Player p, String host, int port);

    void writeBlankNumberFormat(PacketContainer packet);

    ItemDisplay spawnItemDisplay(Location loc, Consumer<ItemDisplay> beforeAdd);

    void sendSpawn(Entity entity, Player player);

    void broadcastMetadata(Entity entity);

    void teleportEntity(Entity entity, Location location);

    void sendDestroy(Entity entity, Player p);

    void broadcastDestroy(Entity entity);

    void sendTrackedRaw(Object entity, Object packet);

    Object createRawDestroyPacket(int id);

    void sendPacketRaw(Player p, Object packet);

    void sendSerializedRaw(Player p, Object packet);
}
