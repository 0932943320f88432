package itemsadder.packet;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.google.common.collect.MapMaker;

import java.util.Collections;
import java.util.Set;

import org.bukkit.entity.Player;

/**
 * The entry the plug-in calls to send packets, through the running PacketBridge that the start
 * registers with ServiceLocator.
 */
final class PacketSender {
    private static final PacketSender instance = new PacketSender();
    /**
     * Packets the plug-in marked as its own, by identity, kept only while the packet lives.
     */
    private static final Set<Object> marked = Collections.newSetFromMap(new MapMaker().weakKeys().makeMap());

    private PacketSender() {
    }

    public static PacketSender getInstance() {
        return instance;
    }

    static PacketBridge bridge() {
        return (PacketBridge) ServiceLocator.get(PacketBridge.class);
    }

    /**
     * Sends a server packet to one player.
     */
    public void sendPacket(Player player, Object packet) {
        bridge().sendPacketRaw(player, packet);
    }

    /**
     * Sends a server packet to the players tracking a server entity.
     */
    public void broadcastPacket(Object entity, Object packet) {
        bridge().sendTrackedRaw(entity, packet);
    }

    /**
     * Sends a packet that is already serialized.
     */
    public static void sendBuffer(Player player, Object buffer) {
        bridge().sendSerializedRaw(player, buffer);
    }

    public static void sendProtocolPacket(Player player, PacketContainer packet) {
        ProtocolLibrary.getProtocolManager().sendServerPacket(player, packet);
    }

    /**
     * Marks (or unmarks) a packet as the plug-in's own, so its outgoing packet listeners recognise it.
     */
    public static void markPacket(Object packet, boolean mark) {
        if (mark)
            marked.add(packet);
        else
            marked.remove(packet);
    }

    static boolean isMarked(Object packet) {
        return marked.contains(packet);
    }
}
