// Small working replacement for the ProtocolLib plug-in: a packet listener of a plug-in for some packet types.
package com.comphenix.protocol.events;

import java.util.Set;

import com.comphenix.protocol.PacketType;

import org.bukkit.plugin.Plugin;

public abstract class PacketAdapter {
    protected final Plugin plugin;
    private final ListenerPriority priority;
    private final Set<PacketType> types;

    public PacketAdapter(Plugin plugin, ListenerPriority priority, PacketType... types) {
        this.plugin = plugin;
        this.priority = priority;
        this.types = Set.of(types);
    }

    public ListenerPriority getPriority() {
        return priority;
    }

    /** The server packet types this listener hears. */
    public Set<PacketType> getSendingTypes() {
        return types.stream().filter(PacketType::isServer).collect(java.util.stream.Collectors.toSet());
    }

    public void onPacketSending(PacketEvent event) {
    }
}
