/*
 * Implements the PacketBridge operations against CraftBukkit v1_21_R1 and native server classes,
 * turning plugin-level requests (sounds, entity spawn, teleport, metadata and destroy updates,
 * player transfers, ProtocolLib packet edits) into native packets. Two low-level paths reach the
 * Netty pipeline through the reflected connectionField: sendSerialized writes pre-encoded buffers
 * at the "encoder" context, and sendPacket writes packet objects into the whole pipeline. Both
 * keep per-player results in the contextCache and pipelineCache maps held by PacketBridge. Most
 * other methods pass a packet to the player connection's b instead. The Object-typed methods at
 * the end cast their arguments and forward to the typed methods.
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
import org.bukkit.craftbukkit.v1_21_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R1.entity.CraftPlayer;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;

public class PacketSender2 implements PacketBridge {
    // True when the entity carries its own tracker field (moonrise-based servers)
    private static final boolean hasEntityTracker = ReflectionUtil.findField(Entity.class, PlayerChunkMap.EntityTracker.class) != null;
    /**
     * The first field of type NetworkManager on the connection class is looked up once, when the
     * class loads, and shared by sendSerialized, removeHandlers and sendPacket.
     */
    static Field connectionField = ReflectionUtil.findField(ServerCommonPacketListenerImpl.class, NetworkManager.class);
    /**
     * This lookup can come back null, so setSoundHolder checks it before use.
     */
    private static final Field holderField = ReflectionUtil.findField(PacketPlayOutNamedSoundEffect.class, Holder.class);

    /**
     * Writes a buffer that is already serialized. In Netty, writing through a handler's context
     * starts at the handler before it, so the buffer passes outbound without going through the
     * "encoder" handler itself.
     */
    @SuppressWarnings({"deprecation"})
    public void sendSerialized(Player player, PacketDataSerializer buffer) {
        final PlayerConnection connection = ((CraftPlayer) player).getHandle().c;
        if (connection.isDisconnected()) {
            return;
        }
        // On a cache miss, the context is resolved through reflection and stored for later calls.
        ChannelHandlerContext ch = contextCache.get(player);
        if (ch == null) {
            try {
                ch = ((NetworkManager) PacketSender2.connectionField.get(connection)).n.pipeline().context("encoder");
                PacketBridge.contextCache.put(player, ch);
            }
            catch (IllegalAccessException e) {
                ConsoleLogger.error("Failed to read player connection field. Some features might not work correctly!", e);
                return;
            }
        }
        // In Netty, ChannelPipeline.context returns null when no handler has that name, and then
        // nothing is written.
        if (ch == null) {
            return;
        }
        if (Config.writeViaInjector) {
            PacketInjector.write(ch, buffer);
        }
        else {
            ch.writeAndFlush(buffer);
        }
    }



    /**
     * The default cleanup always runs first. The per-handler cleanup below runs only while the
     * connection is still open.
     */
    @Override
    public void removeHandlers(Player player) {
        PacketBridge.super.removeHandlers(player);

        final PlayerConnection connection = ((CraftPlayer) player).getHandle().c;
        if (connection.isDisconnected()) {
            return;
        }
        try {
            final NetworkManager nw = (NetworkManager) PacketSender2.connectionField.get(connection);
            // PacketInjector.cleanup gets the context of every handler name in the pipeline, not
            // only the ones PacketInjector added.
            for (String s : nw.n.pipeline().names()) {
                PacketInjector.cleanup(nw.n.pipeline().context(s));
            }
        }
        catch (IllegalAccessException e) {
            ConsoleLogger.error("Failed to read player connection field. Some features might not work correctly!", e);
        }
    }



    /**
     * Unlike sendSerialized, this writes to the pipeline itself, so in Netty the packet passes
     * through all outbound handlers, including the encoder.
     */
    public void sendPacket(Player player, Packet packet) {
        final PlayerConnection connection = ((CraftPlayer) player).getHandle().c;
        if (connection.isDisconnected()) {
            return;
        }
        ChannelPipeline ch = null;
        // containsKey keeps a cached entry apart from a missing one. If the cached value is null,
        // the check below returns without writing.
        if (!PacketBridge.pipelineCache.containsKey(player)) {
            try {
                ch = ((NetworkManager) PacketSender2.connectionField.get(connection)).n.pipeline();
                PacketBridge.pipelineCache.put(player, ch);
            }
            catch (IllegalAccessException e) {
                ConsoleLogger.error("Failed to read player connection field. Some features might not work correctly!", e);
                return;
            }
        }
        else {
            ch = PacketBridge.pipelineCache.get(player);
        }
        if (ch == null) {
            return;
        }
        ch.writeAndFlush(packet);
    }

    public Packet createDestroyPacket(int entityId) {
        return new PacketPlayOutEntityDestroy(new int[] { entityId });
    }

    /**
     * When the entity has a non-null tracked entity, the packet goes only to that tracker's b, and
     * the method returns. Otherwise it goes through the chunk provider's field a. In that fallback
     * path only, an entity that is an EntityPlayer with an open connection also has the packet
     * passed to its own connection.
     */
    public void sendToTracking(final Entity entity, final Packet packet) {
        if (hasEntityTracker && entity.moonrise$getTrackedEntity() != null) {
            entity.moonrise$getTrackedEntity().b(packet);
            return;
        }
        ((ChunkProviderServer) entity.dO().N()).a.a(entity, packet);
        if (entity instanceof EntityPlayer) {
            final EntityPlayer ent = (EntityPlayer)entity;
            if (!ent.c.isDisconnected()) {
                ent.c.b(packet);
            }
        }
    }

    /**
     * Does nothing when holderField was not found. Otherwise it stores Holder.a(soundEffect) in
     * that field of the given packet.
     */
    @Override
    public void setSoundHolder(Object packet, Object soundEffect) {
        if (PacketSender2.holderField == null) {
            return;
        }
        ReflectionUtil.setField(PacketSender2.holderField, packet, Holder.a(soundEffect));
    }

    @Override
    public Object soundEffectFromKey(String key) {
        return SoundEffect.a(MinecraftKey.a(key));
    }

    /**
     * The argument must be a PacketPlayOutNamedSoundEffect, or the cast throws ClassCastException.
     */
    @Override
    public String soundEffectName(Object packet) {
        return ((PacketPlayOutNamedSoundEffect)packet).b().a().a().toString();
    }

    /**
     * The seven native constants a to g map in order onto the seven ProtocolLib dig types.
     */
    @Override
    public EnumWrappers.PlayerDigType readDigType(PacketContainer packet) {
        PacketPlayInBlockDig digPacket = (PacketPlayInBlockDig) packet.getHandle();
        return switch (digPacket.f()) {
            case a -> EnumWrappers.PlayerDigType.START_DESTROY_BLOCK;
            case b -> EnumWrappers.PlayerDigType.ABORT_DESTROY_BLOCK;
            case c -> EnumWrappers.PlayerDigType.STOP_DESTROY_BLOCK;
            case d -> EnumWrappers.PlayerDigType.DROP_ALL_ITEMS;
            case e -> EnumWrappers.PlayerDigType.DROP_ITEM;
            case f -> EnumWrappers.PlayerDigType.RELEASE_USE_ITEM;
            case g -> EnumWrappers.PlayerDigType.SWAP_HELD_ITEMS;
        };
    }

    /**
     * The packet and the seed are built once and sent to every player in the world whose i value
     * for the location is below dist squared. For example, a view distance of 10 chunks gives dist
     * 160 and a threshold of 25600. The category is mapped by enum name, and valueOf throws
     * IllegalArgumentException if the native enum has no constant with that name.
     */
    @Override
    public void playSound(String soundKey, float volume, float pitch, SoundCategory category, Location loc) {
        final int dist = loc.getWorld().getViewDistance() * 16;
        final long seed = ((CraftWorld) loc.getWorld()).getHandle().z.g();
        Holder soundEffectHolder = Holder.a(SoundEffect.a(MinecraftKey.a(soundKey)));
        PacketPlayOutNamedSoundEffect soundPacket = new PacketPlayOutNamedSoundEffect(soundEffectHolder, net.minecraft.sounds.SoundCategory.valueOf(category.name()), loc.getX(), loc.getY(), loc.getZ(), volume, pitch, seed);
        for (EntityPlayer player : ((CraftWorld) loc.getWorld()).getHandle().x()) {
            if (player.i(loc.getX(), loc.getY(), loc.getZ()) < dist * dist) {
                player.c.b(soundPacket);
            }
        }
    }

    /**
     * Uses the same radius test as playSound. The stop packet names the sound key and category but
     * carries no position.
     */
    @Override
    public void stopSound(String soundKey, SoundCategory category, Location loc) {
        final int dist = loc.getWorld().getViewDistance() * 16;
        PacketPlayOutStopSound stopPacket = new PacketPlayOutStopSound(MinecraftKey.a(soundKey), net.minecraft.sounds.SoundCategory.valueOf(category.name()));
        for (EntityPlayer player : ((CraftWorld) loc.getWorld()).getHandle().x()) {
            if (player.i(loc.getX(), loc.getY(), loc.getZ()) < dist * dist) {
                player.c.b(stopPacket);
            }
        }
    }

    /**
     * For each player in range, the stop packet is passed before the play packet. The stop
     * therefore applies to whatever was playing before and not to the new sound.
     */
    @Override
    public void stopAndPlaySound(String soundKey, float volume, float pitch, SoundCategory category, Location loc) {
        final int dist = loc.getWorld().getViewDistance() * 16;
        final long seed = ((CraftWorld) loc.getWorld()).getHandle().z.g();
        Holder soundEffectHolder = Holder.a(SoundEffect.a(MinecraftKey.a(soundKey)));
        PacketPlayOutStopSound stopPacket = new PacketPlayOutStopSound(MinecraftKey.a(soundKey), net.minecraft.sounds.SoundCategory.valueOf(category.name()));
        PacketPlayOutNamedSoundEffect soundPacket = new PacketPlayOutNamedSoundEffect(soundEffectHolder, net.minecraft.sounds.SoundCategory.valueOf(category.name()), loc.getX(), loc.getY(), loc.getZ(), volume, pitch, seed);
        for (EntityPlayer player : ((CraftWorld) loc.getWorld()).getHandle().x()) {
            if (player.i(loc.getX(), loc.getY(), loc.getZ()) < dist * dist) {
                player.c.b(stopPacket);
                player.c.b(soundPacket);
            }
        }
    }

    /**
     * Replaces the packet's second field with six pairs. Slots f, e, d, c, a and b are each paired
     * with the same ItemStack.l value.
     */
    @Override
    public void writeEquipment(PacketContainer packet) {
        List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> list = new ArrayList<>();
        list.add(new Pair<>(EnumItemSlot.f, ItemStack.l));
        list.add(new Pair<>(EnumItemSlot.e, ItemStack.l));
        list.add(new Pair<>(EnumItemSlot.d, ItemStack.l));
        list.add(new Pair<>(EnumItemSlot.c, ItemStack.l));
        list.add(new Pair<>(EnumItemSlot.a, ItemStack.l));
        list.add(new Pair<>(EnumItemSlot.b, ItemStack.l));
        packet.getModifier().write(1, list);
    }

    /**
     * The host and port go straight into the transfer packet, with no check.
     */
    @Override
    public void transferPlayer(Player player, String ip, int port) {
        ((CraftPlayer)player).getHandle().c.b(new ClientboundTransferPacket(ip, port));
    }

    /**
     * Writes into the second Optional-typed field of the packet, counting only fields of type
     * Optional.
     */
    @Override
    public void setBlankNumberFormat(PacketContainer packet) {
        packet.getSpecificModifier(Optional.class).write(1, Optional.of(BlankFormat.a));
    }

    /**
     * The consumer receives the Bukkit view before it is returned. Nothing in this method adds the
     * entity to the world.
     */
    @Override
    public org.bukkit.entity.ItemDisplay spawnItemDisplay(Location location, Consumer consumer) {
        Display.ItemDisplay item = new Display.ItemDisplay(EntityTypes.ah, ((CraftWorld)location.getWorld()).getHandle());
        consumer.accept((ItemDisplay) item.getBukkitEntity());
        return (ItemDisplay) item.getBukkitEntity();
    }

    /**
     * Sends four packets to one player in a single bundle. The spawn packet always uses
     * EntityTypes.ah, data 0 and zero velocity, whatever the entity's own type. The metadata
     * packet carries every value from packAll.
     */
    @Override
    public void sendSpawnPacket(org.bukkit.entity.Entity entity, Player player) {
        Entity nmsEntity = ((org.bukkit.craftbukkit.v1_21_R1.entity.CraftEntity) entity).getHandle();
        Location location = entity.getLocation();

        // The head byte scales yaw from 360 to 256 steps. For yaw 90, the scaled value is 64.0.
        // For yaw 270 it is 192.0, and a byte cast of 192 stores -64.
        ClientboundBundlePacket spawnPacket = new ClientboundBundlePacket(
                List.of(
                        new PacketPlayOutSpawnEntity(
                                nmsEntity.an(),
                                nmsEntity.cz(),
                                location.getX(), location.getY(), location.getZ(),
                                entity.getLocation().getPitch(),
                                entity.getLocation().getYaw(),
                                EntityTypes.ah,
                                0,
                                new Vec3D(0,0,0),
                                0),
                        new PacketPlayOutEntityMetadata(nmsEntity.an(), nmsEntity.ar().packAll()),
                        new PacketPlayOutEntityTeleport(nmsEntity),
                        new PacketPlayOutEntityHeadRotation(nmsEntity, (byte) MathHelper.d(entity.getLocation().getYaw() * 256.0F / 360.0F))
                )
        );

        ((CraftPlayer)player).getHandle().c.b(spawnPacket);
    }

    /**
     * The packet is built once and sent to every EntityPlayer in the entity's world list, with no
     * distance filter.
     */
    @Override
    public void sendMetadataUpdate(org.bukkit.entity.Entity entity) {
        Entity nmsEntity = ((CraftEntity) entity).getHandle();
        PacketPlayOutEntityMetadata metaPacket = new PacketPlayOutEntityMetadata(nmsEntity.an(), nmsEntity.ar().packAll());
        for (EntityHuman p : nmsEntity.dO().x()) {
            if (p instanceof EntityPlayer np) {
                np.c.b(metaPacket);
            }
        }
    }

    /**
     * The location's coordinates, yaw (passed twice) and pitch are given to the server entity
     * before the packets are built. The teleport packet is constructed from that entity
     * afterwards.
     */
    @Override
    public void teleportEntity(org.bukkit.entity.Entity entity, Location location) {
        Entity nmsEntity = ((CraftEntity) entity).getHandle();
        nmsEntity.c(new Vec3D(location.getX(), location.getY(), location.getZ()));
        nmsEntity.t(location.getYaw());
        nmsEntity.o(location.getYaw());
        nmsEntity.u(location.getPitch());

        // The head rotation reads yaw from the Bukkit entity's location, not from the location
        // argument.
        ClientboundBundlePacket packet = new ClientboundBundlePacket(
                List.of(
                        new PacketPlayOutEntityTeleport(nmsEntity),
                        new PacketPlayOutEntityHeadRotation(nmsEntity, (byte) MathHelper.d(entity.getLocation().getYaw() * 256.0F / 360.0F))
                )
        );
        // Like sendMetadataUpdate, this reaches every EntityPlayer in the world list, whatever
        // their distance.
        for (EntityHuman p : nmsEntity.dO().x()) {
            if (p instanceof EntityPlayer np) {
                np.c.b(packet);
            }
        }
    }

    /**
     * Only the given player receives the destroy packet. It holds the single id from an().
     */
    @Override
    public void sendDestroyPacket(org.bukkit.entity.Entity entity, Player player) {
        Entity nmsEntity = ((CraftEntity) entity).getHandle();
        PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(new int[] {nmsEntity.an()});
        ((CraftPlayer)player).getHandle().c.b(packet);
    }

    /**
     * Each Object-typed method below casts and forwards its argument. A value of the wrong type
     * throws ClassCastException.
     */
    @Override
    public void sendTrackedPacket(Object entity, Object packet) {
        sendToTracking((Entity) entity, (Packet) packet);
    }

    @Override
    public Object destroyPacketFor(int id) {
        return createDestroyPacket(id);
    }

    @Override
    public void sendPacketRaw(Player player, Object packet) {
        sendPacket(player, (Packet) packet);
    }

    @Override
    public void sendSerializedRaw(Player player, Object buffer) {
        sendSerialized(player, (PacketDataSerializer) buffer);
    }
}
