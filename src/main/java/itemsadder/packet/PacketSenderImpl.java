/*
 * Sends server packets to players and tracking viewers, and builds or edits specific packets for
 * the PacketBridge interface, whose methods take plain Object or ProtocolLib containers. Each
 * player's Netty encoder context and pipeline are looked up once through the reflected
 * connectionField and cached in PacketBridge's shared maps. Raw serialized bytes go in at the
 * encoder context, while packet objects go in at the pipeline. Sound, entity spawn, teleport,
 * metadata and destroy helpers build their packets and send them straight to each chosen player's
 * connection. The trailing Object-typed methods only cast their arguments and delegate to the
 * typed methods above them.
 */
package itemsadder.packet;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.mojang.datafixers.util.Pair;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.chat.numbers.BlankFormat;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundTransferPacket;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.PacketPlayInBlockDig;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityHeadRotation;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.network.protocol.game.PacketPlayOutNamedSoundEffect;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.protocol.game.PacketPlayOutStopSound;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ChunkProviderServer;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.level.PlayerChunkMap;
import net.minecraft.server.network.PlayerConnection;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraft.sounds.SoundEffect;
import net.minecraft.util.MathHelper;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.player.EntityHuman;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Location;
import org.bukkit.SoundCategory;
import org.bukkit.craftbukkit.v1_20_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R4.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_20_R4.entity.CraftPlayer;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;

public class PacketSenderImpl implements PacketBridge {

    /**
     * Computed once at class load from whether Entity declares a field of type
     * PlayerChunkMap.EntityTracker; sendToTracking uses it to choose its delivery path.
     */
    private static final boolean useEntityTracker = ReflectionUtil.findFieldByType(Entity.class, PlayerChunkMap.EntityTracker.class) != null;
    /**
     * Reflected field holding the NetworkManager; sendRaw, sendPacket and uninjectPlayer all read
     * it to reach the player's Netty channel.
     */
    static Field connectionField = ReflectionUtil.findFieldByType(ServerCommonPacketListenerImpl.class, NetworkManager.class);
    /**
     * May be null when no Holder-typed field is found, in which case setSoundHolder does nothing.
     */
    private static final Field soundHolderField = ReflectionUtil.findFieldByType(PacketPlayOutNamedSoundEffect.class, Holder.class);

    /**
     * Writes already-serialized bytes for one player; nothing is sent once the connection reports
     * disconnected.
     */
    public void sendRaw(Player p, PacketDataSerializer data) {
        PlayerConnection connection = ((CraftPlayer)p).getHandle().c;
        if (connection.isDisconnected()) return;
        // The context is cached per player, so reflection and the pipeline lookup only happen on
        // the first send.
        ChannelHandlerContext context = (ChannelHandlerContext)PacketBridge.playerContexts.get(p);
        if (context == null) {
            try {
                context = ((NetworkManager)connectionField.get(connection)).n.pipeline().context("encoder");
                PacketBridge.playerContexts.put(p, context);
            } catch (IllegalAccessException e) {
                // On failure the context stays null and this packet is dropped without retrying;
                // the next call tries the lookup again.
                PluginLog.error("Failed to read player connection field. Some features might not work correctly!", e);
            }
        }

        // With Netty, writing from a handler's context starts at that handler and moves toward the
        // head, so these bytes bypass the "encoder" handler itself and every outbound handler
        // placed after it.
        if (context != null) {
            if (Config.injectRawPackets) {
                PacketInjector.writeRaw(context, data);
            } else {
                context.writeAndFlush(data);
            }
        }

    }

    @Override
    public void uninjectPlayer(Player p) {
        // Runs the interface's own cleanup first, so it happens even when the connection is
        // already closed and the method returns early.
        PacketBridge.super.uninjectPlayer(p);
        PlayerConnection connection = ((CraftPlayer) p).getHandle().c;

        if (connection.isDisconnected()) {
            return;
        }

        try {
            NetworkManager network = (NetworkManager) connectionField.get(connection);
            // Every handler in the pipeline, not just one, is handed to PacketInjector.uninject by
            // name.
            for (String name : network.n.pipeline().names()) {
                ChannelHandlerContext ctx = network.n.pipeline().context(name);
                PacketInjector.uninject(ctx);
            }
        } catch (IllegalAccessException e) {
            PluginLog.error("Failed to read player connection field. Some features might not work correctly!", e);
        }
    }

    /**
     * Sends a packet object through the whole pipeline; unlike sendRaw, the write starts at the
     * tail, so it passes the encoder and every outbound handler.
     */
    public void sendPacket(Player p, Packet packet) {
        PlayerConnection connection = ((CraftPlayer) p).getHandle().c;
        if (connection.isDisconnected()) {
            return;
        }
        ChannelPipeline pipeline = null;
        // A missing map entry triggers the reflective lookup; the result is cached so later calls
        // only read the map.
        if (!PacketBridge.playerPipelines.containsKey(p)) {
            try {
                pipeline = ((NetworkManager) connectionField.get(connection)).n.pipeline();
                PacketBridge.playerPipelines.put(p, pipeline);
            } catch (IllegalAccessException e) {
                PluginLog.error("Failed to read player connection field. Some features might not work correctly!", e);
            }
        } else {
            pipeline = (ChannelPipeline) PacketBridge.playerPipelines.get(p);
        }
        // A failed lookup leaves pipeline null, and the packet is silently dropped.
        if (pipeline != null) pipeline.writeAndFlush(packet);
    }

    public Packet createDestroyPacket(int entityID) {
        return new PacketPlayOutEntityDestroy(new int[]{entityID});
    }

    /**
     * Delivers a packet to the viewers of an entity.
     */
    public void sendToTracking(Entity entity, Packet packet) {
        // With a tracker field and a non-null tracker, only tracker.b is called and the method
        // returns, so the player-self branch below is not reached.
        if (useEntityTracker && entity.tracker != null) {
            entity.tracker.b(packet);
            return;
        }
        ((ChunkProviderServer) (entity.dP().N())).a.a(entity, packet);
        // On the fallback path a player entity also gets the packet on its own connection, as long
        // as it is still connected.
        if (entity instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entity;
            if (!player.c.isDisconnected()) {
                player.c.b(packet);
            }
        }
    }

    @Override
    public void setSoundHolder(Object packet, Object soundEvent) {
        if (soundHolderField == null) {
            return;
        }
        // Replaces the packet's Holder field in place by reflection, so a packet that was already
        // built can be pointed at another sound.
        ReflectionUtil.setField(soundHolderField, packet, Holder.a(soundEvent));
    }

    @Override
    public Object soundEffectFromKey(String key) {
        return SoundEffect.a(new MinecraftKey(key));
    }

    @Override
    public String soundEffectName(Object packet) {
        // The packet argument must be a PacketPlayOutNamedSoundEffect, otherwise the cast throws
        // ClassCastException.
        return ((PacketPlayOutNamedSoundEffect) packet).b().a().a().toString();
    }

    @Override
    public EnumWrappers.PlayerDigType getDigType(PacketContainer packet) {
        PacketPlayInBlockDig packetPlayInBlockDig = (PacketPlayInBlockDig) packet.getHandle();

        // Maps each of the seven native dig actions, a through g, to its ProtocolLib PlayerDigType
        // so callers never handle the native enum.
        return switch (packetPlayInBlockDig.f()) {
            case a -> EnumWrappers.PlayerDigType.START_DESTROY_BLOCK;
            case b -> EnumWrappers.PlayerDigType.ABORT_DESTROY_BLOCK;
            case c -> EnumWrappers.PlayerDigType.STOP_DESTROY_BLOCK;
            case d -> EnumWrappers.PlayerDigType.DROP_ALL_ITEMS;
            case e -> EnumWrappers.PlayerDigType.DROP_ITEM;
            case f -> EnumWrappers.PlayerDigType.RELEASE_USE_ITEM;
            case g -> EnumWrappers.PlayerDigType.SWAP_HELD_ITEMS;
        };
    }

    @Override
    public void playSound(String key, float vol, float pitch, SoundCategory category, Location location) {
        // For example a view distance of 10 gives range 160, and a player is included when
        // player.i(...) is below 160 * 160 = 25600.
        int range = location.getWorld().getViewDistance() * 16;
        // The seed is read once, so every listener receives the same packet object with the same
        // seed.
        long seed = ((CraftWorld) location.getWorld()).getHandle().z.g();
        Holder sound = Holder.a(SoundEffect.a(new MinecraftKey(key)));
        PacketPlayOutNamedSoundEffect effect =
                new PacketPlayOutNamedSoundEffect(sound,
                        net.minecraft.sounds.SoundCategory.valueOf(category.name()),
                        location.getX(),
                        location.getY(),
                        location.getZ(), vol, pitch, seed);

        for (EntityPlayer player : ((CraftWorld) location.getWorld()).getHandle().x()) {
            if (player.i(location.getX(), location.getY(), location.getZ()) < range * range) {
                player.c.b(effect);
            }
        }
    }

    @Override
    public void stopSound(String key, SoundCategory category, Location location) {
        // Uses the same range rule as playSound, so it reaches the same set of players at a given
        // location.
        int range = location.getWorld().getViewDistance() * 16;
        PacketPlayOutStopSound stopSound = new PacketPlayOutStopSound(new MinecraftKey(key), net.minecraft.sounds.SoundCategory.valueOf(category.name()));

        for (EntityPlayer player : ((CraftWorld) location.getWorld()).getHandle().x()) {
            if (player.i(location.getX(), location.getY(), location.getZ()) < range * range) {
                player.c.b(stopSound);
            }
        }
    }

    @Override
    public void playSoundAndStop(String key, float vol, float pitch, SoundCategory category, Location location) {
        int range = location.getWorld().getViewDistance() * 16;
        long seed = ((CraftWorld) location.getWorld()).getHandle().z.g();
        Holder sound = Holder.a(SoundEffect.a(new MinecraftKey(key)));

        // The stop packet is built from the same key and category as the sound it precedes.
        PacketPlayOutStopSound stopSound = new PacketPlayOutStopSound(new MinecraftKey(key), net.minecraft.sounds.SoundCategory.valueOf(category.name()));

        PacketPlayOutNamedSoundEffect effect =
                new PacketPlayOutNamedSoundEffect(sound,
                        net.minecraft.sounds.SoundCategory.valueOf(category.name()),
                        location.getX(),
                        location.getY(),
                        location.getZ(), vol, pitch, seed);

        // the stop packet goes first so the sound restarts instead of overlapping
        for (EntityPlayer player : ((CraftWorld) location.getWorld()).getHandle().x()) {
            if (player.i(location.getX(), location.getY(), location.getZ()) < range * range) {
                player.c.b(stopSound);
                player.c.b(effect);
            }
        }
    }

    @Override
    public void writeEquipment(PacketContainer packet) {
        // Six slot/stack pairs all use the same ItemStack.l constant, in slot order f, e, d, c, a,
        // b.
        List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> equipmentList = new ArrayList<>();
        equipmentList.add(new Pair<>(EnumItemSlot.f, net.minecraft.world.item.ItemStack.l));
        equipmentList.add(new Pair<>(EnumItemSlot.e, net.minecraft.world.item.ItemStack.l));
        equipmentList.add(new Pair<>(EnumItemSlot.d, net.minecraft.world.item.ItemStack.l));
        equipmentList.add(new Pair<>(EnumItemSlot.c, net.minecraft.world.item.ItemStack.l));
        equipmentList.add(new Pair<>(EnumItemSlot.a, net.minecraft.world.item.ItemStack.l));
        equipmentList.add(new Pair<>(EnumItemSlot.b, net.minecraft.world.item.ItemStack.l));
        // Overwrites field index 1 of the ProtocolLib container with this list, replacing whatever
        // equipment the packet held.
        packet.getModifier().write(1, equipmentList);
    }

    @Override
    public void transferPlayer(Player player, String ip, int port) {
        ((DedicatedServer) MinecraftServer.getServer()).r.a().aa = true;
        ((CraftPlayer)player).getHandle().c.b(new ClientboundTransferPacket(ip, port));
    }

    /**
     * Writes into the second Optional-typed field of the packet; the first Optional field is left
     * as it was.
     */
    @Override
    public void clearNumberFormat(PacketContainer data) {
        // BlankFormat.a is wrapped in Optional.of, so the field is non-empty after this call.
        data.getSpecificModifier(Optional.class).write(1, Optional.of(BlankFormat.a));
    }

    /**
     * Builds an item display for the location's world, passes its Bukkit wrapper to beforeAdd,
     * then returns that same wrapper.
     */
    @Override
    public ItemDisplay spawnItemDisplay(Location location, Consumer<ItemDisplay> beforeAdd) {
        Display.ItemDisplay itemDisplay = new Display.ItemDisplay(EntityTypes.ah, ((CraftWorld)location.getWorld()).getHandle());
        beforeAdd.accept((ItemDisplay) itemDisplay.getBukkitEntity());
        return (ItemDisplay) itemDisplay.getBukkitEntity();
    }

    @Override
    public void sendSpawnBundle(org.bukkit.entity.Entity entity, Player player) {
        Entity e = ((CraftEntity) entity).getHandle();
        Location loc = entity.getLocation();
        // Wrapping the four packets in one ClientboundBundlePacket makes the client apply them
        // together, so the entity never appears without its metadata or facing.
        ClientboundBundlePacket bundle = new ClientboundBundlePacket(List.of(
                new PacketPlayOutSpawnEntity(e.al(), e.cz(), loc.getX(), loc.getY(), loc.getZ(), entity.getLocation().getPitch(), entity.getLocation().getYaw(), EntityTypes.ah, 0, new Vec3D(0, 0, 0), 0),
                new PacketPlayOutEntityMetadata(e.al(), e.ap().packAll()),
                new PacketPlayOutEntityTeleport(e),
                new PacketPlayOutEntityHeadRotation(e, (byte) MathHelper.d(entity.getLocation().getYaw() * 256.0f / 360.0f))
        ));

        ((CraftPlayer) player).getHandle().c.b(bundle);
    }

    /**
     * Sends the entity's full metadata (packAll) once to each EntityPlayer in the list from
     * e.dP().x(); other EntityHuman entries are skipped.
     */
    @Override
    public void sendMetadataToTrackers(org.bukkit.entity.Entity entity) {
        Entity e = ((CraftEntity) entity).getHandle();
        PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata(e.al(), e.ap().packAll());

        for (EntityHuman h : e.dP().x())
            if (h instanceof EntityPlayer p)
                p.c.b(packet);
    }

    @Override
    public void teleportEntity(org.bukkit.entity.Entity entity, Location loc) {
        Entity e = ((CraftEntity) entity).getHandle();

        // The server-side position and angles are set before the packets are built, so the
        // teleport packet and the yaw read for the head rotation carry the new values.
        e.b(new Vec3D(loc.getX(), loc.getY(), loc.getZ()));
        e.r(loc.getYaw());
        e.n(loc.getYaw());
        e.s(loc.getPitch());

        // The head-rotation byte maps 360 degrees onto 256 steps, for example a yaw of 90 gives 90
        // * 256 / 360 = 64.0 before MathHelper.d and the byte cast.
        ClientboundBundlePacket bundle = new ClientboundBundlePacket(List.of(
                new PacketPlayOutEntityTeleport(e),
                new PacketPlayOutEntityHeadRotation(e, (byte) MathHelper.d(entity.getLocation().getYaw() * 256.0f / 360.0f))
        ));

        for (EntityHuman h : e.dP().x())
            if (h instanceof EntityPlayer p)
                p.c.b(bundle);
    }

    /**
     * Only the given player is told to remove the entity; it stays on the server and on every
     * other client.
     */
    @Override
    public void destroyFor(org.bukkit.entity.Entity entity, Player player) {
        Entity e = ((CraftEntity) entity).getHandle();
        PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(new int[]{e.al()});

        ((CraftPlayer) player).getHandle().c.b(packet);
    }

    /**
     * Throws ClassCastException unless e is a native Entity and packet a native Packet.
     */
    @Override
    public void sendEntityPacket(Object e, Object packet) {
        sendToTracking((Entity) e, (Packet) packet);
    }

    /**
     * Returns the same packet as createDestroyPacket, typed as Object for callers without native
     * types.
     */
    @Override
    public Object createDestroyPacketRaw(int entityID) {
        return createDestroyPacket(entityID);
    }

    /**
     * The object must be a native Packet; it then takes the same cached-pipeline path as
     * sendPacket.
     */
    @Override
    public void sendPacketRaw(Player p, Object packet) {
        sendPacket(p, (Packet) packet);
    }

    /**
     * The object must be a PacketDataSerializer; it then takes the encoder-context path of
     * sendRaw, including the Config.injectRawPackets choice.
     */
    @Override
    public void sendSerializedRaw(Player p, Object data) {
        sendRaw(p, (PacketDataSerializer) data);
    }
}
