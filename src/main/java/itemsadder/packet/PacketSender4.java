/*
 * Connects plugin packet work to the server's internal network and entity classes. It writes
 * packets or pre-serialized buffers into a player's Netty pipeline, sends packets through entity
 * trackers, and plays or stops sounds for players in view range. It also spawns, teleports and
 * destroys client-side entities and reads or patches ProtocolLib packet containers. Pipeline
 * access goes through the reflectively found connectionField, and the resulting pipeline or
 * encoder context is stored per player in pipelineCache and contextCache, so reflection runs only
 * on a player's first send. The Raw methods take Object arguments, cast them and delegate to the
 * typed methods.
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
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.chat.numbers.BlankFormat;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundTransferPacket;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.PacketPlayInBlockDig;
import net.minecraft.network.protocol.game.PacketPlayInSteerVehicle;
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
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.player.EntityHuman;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Location;
import org.bukkit.SoundCategory;
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;

public class PacketSender4 implements PacketBridge {
    // True when entities carry their own tracker field (Moonrise-patched servers)
    private static final boolean hasMoonriseTracker = ReflectionUtil.findField(Entity.class, PlayerChunkMap.EntityTracker.class) != null;
    
    /**
     * Located by field type rather than name; sendSerialized, clearHandlers and sendPacket all
     * read the NetworkManager through it.
     */
    static Field connectionField = ReflectionUtil.findField(ServerCommonPacketListenerImpl.class, NetworkManager.class);
    /**
     * May be null if no Holder-typed field exists on the sound packet; setSoundHolder checks for
     * that before writing.
     */
    private static final Field soundHolderField = ReflectionUtil.findField(PacketPlayOutNamedSoundEffect.class, Holder.class);

    /**
     * Sends already-encoded data, so it writes through the encoder's context. In Netty, writing
     * from a handler context starts the outbound pass just past that handler, so the bytes skip
     * the encoder instead of being encoded a second time.
     */
    public void sendSerialized(Player p, PacketDataSerializer packet) {
        PlayerConnection connection = ((CraftPlayer)p).getHandle().g;
        if (!connection.isDisconnected()) {
            // The context is looked up and cached on the first call for a player; later calls
            // reuse it without reflection.
            ChannelHandlerContext context = contextCache.get(p);
            if (context == null) {
                try {
                    NetworkManager nm = (NetworkManager) connectionField.get(connection);
                    context = nm.n.pipeline().context("encoder");
                    contextCache.put(p, context);
                } catch (IllegalAccessException e) {
                    PluginLog.error("Failed to read player connection field. Some features might not work correctly!", e);
                }
            }
            if (context != null) {
                // Config.useInjection decides whether PacketInjector handles the write or the
                // context writes and flushes directly.
                if (Config.useInjection) {
                    PacketInjector.injectSerialized(context, packet);
                } else {
                    context.writeAndFlush(packet);
                }
            }
        }
    }
    /**
     * Runs the interface's default cleanup first, then passes every named handler's context in the
     * live pipeline to PacketInjector.removeHandler. It is skipped when the player's connection is
     * already disconnected.
     */
    @Override
    public void clearHandlers(Player p) {
        PacketBridge.super.clearHandlers(p);
        PlayerConnection connection = ((CraftPlayer)p).getHandle().g;
        if (!connection.isDisconnected()) {
            try {
                NetworkManager nm = (NetworkManager) connectionField.get(connection);
                for (String name : nm.n.pipeline().names()) {
                    ChannelHandlerContext context = nm.n.pipeline().context(name);
                    PacketInjector.removeHandler(context);
                }
            } catch (IllegalAccessException e) {
                PluginLog.error("Failed to read player connection field. Some features might not work correctly!", e);
            }
        }
    }

    /**
     * Unlike sendSerialized, this writes at the pipeline itself, which in Netty starts from the
     * tail, so the packet passes through every outbound handler, the encoder included.
     */
    public void sendPacket(Player p, Packet<?> packet) {
        PlayerConnection connection = ((CraftPlayer)p).getHandle().g;
        if (!connection.isDisconnected()) {
            ChannelPipeline pipeline = null;
            // containsKey decides between the reflective lookup and the cache, so the lookup
            // happens once per player.
            if (!pipelineCache.containsKey(p)) {
                try {
                    NetworkManager nm = (NetworkManager) connectionField.get(connection);
                    pipeline = nm.n.pipeline();
                    pipelineCache.put(p, pipeline);
                } catch (IllegalAccessException e) {
                    PluginLog.error("Failed to read player connection field. Some features might not work correctly!", e);
                }
            } else {
                pipeline = pipelineCache.get(p);
            }

            if (pipeline != null) {
                pipeline.writeAndFlush(packet);
            }
        }
    }

    public Packet<?> createDestroyPacket(int id) {
        return new PacketPlayOutEntityDestroy(id);
    }

    /**
     * Prefers the entity's own Moonrise tracked entity when the server has one and this entity
     * currently has one set; in that case it returns immediately. Otherwise the packet goes
     * through the world's chunk provider. A player entity also receives the packet itself through
     * its own connection, unless that connection is disconnected.
     */
    public void sendTracked(Entity entity, Packet<?> packet) {
        // The flag is tested first, so moonrise$getTrackedEntity is only called when the tracker
        // field was found at class load.
        if (hasMoonriseTracker && entity.moonrise$getTrackedEntity() != null) {
            entity.moonrise$getTrackedEntity().b(packet);
            return;
        }
        ((ChunkProviderServer) entity.ai().T()).a.a(entity, packet);
        if (entity instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entity;
            if (!player.g.isDisconnected()) {
                player.g.b(packet);
            }
        }
    }

    @Override
    public void setSoundHolder(Object packet, Object soundEvent) {
        // Does nothing when the field was not found, leaving the packet's existing sound
        // unchanged.
        if (soundHolderField == null) return;
        ReflectionUtil.setFieldValue(soundHolderField, packet, Holder.a(soundEvent));
    }

    @Override
    public Object soundEffectOf(String soundKey) {
        return SoundEffect.a(MinecraftKey.a(soundKey));
    }

    @Override
    public String soundIdOf(Object packet) {
        // Casts, so passing anything other than a PacketPlayOutNamedSoundEffect throws
        // ClassCastException.
        return ((PacketPlayOutNamedSoundEffect) packet).b().a().a().toString();
    }

    @Override
    public EnumWrappers.PlayerDigType readDigType(PacketContainer packet) {
        PacketPlayInBlockDig blockDig = (PacketPlayInBlockDig) packet.getHandle();
        // A switch expression with no default maps each of the seven constants one to one onto
        // ProtocolLib's dig types. Adding a constant to the source enum would require a new case
        // here.
        return switch (blockDig.f()) {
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
    public VehicleInput readSteerVehicle(PacketContainer packet) {
        PacketPlayInSteerVehicle steer = (PacketPlayInSteerVehicle) packet.getHandle();
        // The seven values from steer.b() are passed in a to g order, and that order must match
        // the VehicleInput constructor's parameters.
        return new VehicleInput(steer.b().a(), steer.b().b(), steer.b().c(), steer.b().d(), steer.b().e(), steer.b().f(), steer.b().g());
    }

    @Override
    public void playSound(String key, float volume, float pitch, SoundCategory category, Location location) {
        // The view distance is in chunks, so 10 gives 160 blocks. The check compares against the
        // square, 25600.
        int sendDistance = location.getWorld().getViewDistance() * 16;

        // The seed is read once, so every receiving player gets the same packet and the same seed.
        long seed = ((CraftWorld) location.getWorld()).getHandle().A.g();
        Holder<SoundEffect> sound = Holder.a(SoundEffect.a(MinecraftKey.a(key)));
        // The Bukkit category is mapped by enum name; Enum.valueOf throws IllegalArgumentException
        // if no server category has that name.
        PacketPlayOutNamedSoundEffect packet = new PacketPlayOutNamedSoundEffect(sound, net.minecraft.sounds.SoundCategory.valueOf(category.name()), location.getX(), location.getY(), location.getZ(), volume, pitch, seed);

        for (EntityPlayer player : ((CraftWorld) location.getWorld()).getHandle().A()) {
            double dist = player.h(location.getX(), location.getY(), location.getZ());
            // Strict less-than against the squared send distance, the same rule used by stopSound
            // and playSoundReplacing.
            if (dist < sendDistance * sendDistance)
                player.g.b(packet);
        }
    }

    @Override
    public void stopSound(String key, SoundCategory category, Location location) {
        int sendDistance = location.getWorld().getViewDistance() * 16;

        // Targets the sound by key and category only; the location is used solely to choose which
        // players receive the packet.
        PacketPlayOutStopSound packet = new PacketPlayOutStopSound(MinecraftKey.a(key), net.minecraft.sounds.SoundCategory.valueOf(category.name()));

        for (EntityPlayer player : ((CraftWorld) location.getWorld()).getHandle().A()) {
            double dist = player.h(location.getX(), location.getY(), location.getZ());
            if (dist < sendDistance * sendDistance)
                player.g.b(packet);
        }
    }

    // Stops the sound for nearby players before playing it again
    @Override
    public void playSoundReplacing(String key, float volume, float pitch, SoundCategory category, Location location) {
        // Builds both packets once and reuses them for every player in range.
        int sendDistance = location.getWorld().getViewDistance() * 16;

        long seed = ((CraftWorld) location.getWorld()).getHandle().A.g();
        Holder<SoundEffect> sound = Holder.a(SoundEffect.a(MinecraftKey.a(key)));
        PacketPlayOutStopSound stopPacket = new PacketPlayOutStopSound(MinecraftKey.a(key), net.minecraft.sounds.SoundCategory.valueOf(category.name()));
        PacketPlayOutNamedSoundEffect playPacket = new PacketPlayOutNamedSoundEffect(sound, net.minecraft.sounds.SoundCategory.valueOf(category.name()), location.getX(), location.getY(), location.getZ(), volume, pitch, seed);

        for (EntityPlayer player : ((CraftWorld) location.getWorld()).getHandle().A()) {
            double dist = player.h(location.getX(), location.getY(), location.getZ());
            if (dist < sendDistance * sendDistance) {
                // The stop packet is sent before the play packet for each player. In the reverse
                // order, the stop would cut off the sound just started.
                player.g.b(stopPacket);
                player.g.b(playPacket);
            }
        }
    }

    @Override
    public void writeEquipment(PacketContainer packet) {
        // Builds six slot pairs in the order f, e, d, c, a, b, each paired with ItemStack.l.
        List<Pair<EnumItemSlot, ItemStack>> slots = new ArrayList<>();
        slots.add(new Pair<>(EnumItemSlot.f, ItemStack.l));
        slots.add(new Pair<>(EnumItemSlot.e, ItemStack.l));
        slots.add(new Pair<>(EnumItemSlot.d, ItemStack.l));
        slots.add(new Pair<>(EnumItemSlot.c, ItemStack.l));
        slots.add(new Pair<>(EnumItemSlot.a, ItemStack.l));
        slots.add(new Pair<>(EnumItemSlot.b, ItemStack.l));
        // Overwrites whatever the packet held at modifier index 1 with this list.
        packet.getModifier().write(1, slots);
    }

    @Override
    public void transferPlayer(Player p, String host, int port) {
        ((CraftPlayer) p).getHandle().g.b(new ClientboundTransferPacket(host, port));
    }

    @Override
    public void writeBlankNumberFormat(PacketContainer packet) {
        // Index 1 counts only the container's Optional-typed fields, so this writes the second
        // Optional field.
        packet.getSpecificModifier(Optional.class).write(1, Optional.of(BlankFormat.a));
    }

    @Override
    public ItemDisplay spawnItemDisplay(Location loc, Consumer<ItemDisplay> beforeAdd) {
        // Constructs the display with the EntityTypes.at constant in the location's world and
        // positions it at the location's coordinates.
        Display.ItemDisplay display = new Display.ItemDisplay(EntityTypes.at, ((CraftWorld) loc.getWorld()).getHandle());
        display.a_(loc.getX(), loc.getY(), loc.getZ());
        // The caller's consumer runs on the Bukkit view before it is returned, so anything it sets
        // is already in place when the caller receives the entity.
        beforeAdd.accept((ItemDisplay) display.getBukkitEntity());
        return (ItemDisplay) display.getBukkitEntity();
    }

    @Override
    public void sendSpawn(org.bukkit.entity.Entity entity, Player player) {
        // Bundles the spawn packet with a full metadata snapshot from packAll, so the client gets
        // the entity and all its data together. The spawn always uses EntityTypes.at, the same
        // constant as spawnItemDisplay, and sends zero velocity and 0 for both int arguments.
        // Pitch is passed before yaw.
        Entity nmsEntity = ((CraftEntity) entity).getHandle();
        Location location = entity.getLocation();
        ClientboundBundlePacket packet = new ClientboundBundlePacket(
                List.of(new PacketPlayOutSpawnEntity(
                                nmsEntity.ar(),
                                nmsEntity.cK(),
                                location.getX(),
                                location.getY(),
                                location.getZ(),
                                entity.getLocation().getPitch(),
                                entity.getLocation().getYaw(),
                                EntityTypes.at,
                                0,
                                new Vec3D(0, 0, 0),
                                0
                        ),
                        new PacketPlayOutEntityMetadata(nmsEntity.ar(), nmsEntity.au().packAll())
                ));
        ((CraftPlayer) player).getHandle().g.b(packet);
    }

    @Override
    public void broadcastMetadata(org.bukkit.entity.Entity entity) {
        // Sends the full metadata snapshot to every EntityPlayer returned by ai().A(), with no
        // distance filter, unlike the sound methods.
        Entity nmsEntity = ((CraftEntity) entity).getHandle();
        PacketPlayOutEntityMetadata metaPacket = new PacketPlayOutEntityMetadata(nmsEntity.ar(), nmsEntity.au().packAll());
        for (EntityHuman human : nmsEntity.ai().A()) {
            if (human instanceof EntityPlayer pl) {
                pl.g.b(metaPacket);
            }
        }
    }

    @Override
    public void teleportEntity(org.bukkit.entity.Entity entity, Location location) {
        // Updates the server-side entity first. Because the bundled packets then read
        // entity.getLocation(), the client receives the new position and rotation.
        Entity nmsEntity = ((CraftEntity) entity).getHandle();
        nmsEntity.b(new Vec3D(location.getX(), location.getY(), location.getZ()));
        // Yaw is passed to both v and r, and pitch to w.
        nmsEntity.v(location.getYaw());
        nmsEntity.r(location.getYaw());
        nmsEntity.w(location.getPitch());
        // The teleport carries a zero movement vector, an empty flag set and false. The head
        // rotation is sent in the same bundle, with yaw converted through MathHelper.g.
        ClientboundBundlePacket packet = new ClientboundBundlePacket(
                List.of(
                        new PacketPlayOutEntityTeleport(
                                nmsEntity.ar(),
                                new PositionMoveRotation(new Vec3D(entity.getLocation().getX(), entity.getLocation().getY(), entity.getLocation().getZ()), new Vec3D(0, 0, 0), entity.getLocation().getYaw(), entity.getLocation().getPitch()),
                                Set.of(),
                                false
                        ),
                        new PacketPlayOutEntityHeadRotation(
                                nmsEntity,
                                MathHelper.g(entity.getLocation().getYaw())
                        )
                ));
        // Every EntityPlayer returned by ai().A() receives the bundle; other EntityHuman instances
        // are skipped.
        for (EntityHuman human : nmsEntity.ai().A()) {
            if (human instanceof EntityPlayer pl) {
                pl.g.b(packet);
            }
        }
    }

    @Override
    public void sendDestroy(org.bukkit.entity.Entity entity, Player p) {
        Entity nmsEntity = ((CraftEntity) entity).getHandle();
        // ar() supplies the int id, the same value used by the spawn and metadata packets, so the
        // client removes the entity that sendSpawn created.
        PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(nmsEntity.ar());
        ((CraftPlayer) p).getHandle().g.b(destroyPacket);
    }

    @Override
    public void broadcastDestroy(org.bukkit.entity.Entity entity) {
        Entity nmsEntity = ((CraftEntity) entity).getHandle();
        // Builds one destroy packet and shares it among all EntityPlayer instances from ai().A(),
        // without range checks.
        PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(nmsEntity.ar());
        for (EntityHuman human : nmsEntity.ai().A()) {
            if (human instanceof EntityPlayer pl) {
                pl.g.b(destroyPacket);
            }
        }
    }

    @Override
    public void sendTrackedRaw(Object entity, Object packet) {
        // Casts both arguments; wrong types fail with ClassCastException before any send happens.
        sendTracked((Entity) entity, (Packet<?>) packet);
    }

    @Override
    public Object createRawDestroyPacket(int id) {
        // Returns the typed destroy packet as an Object so callers need no server classes.
        return createDestroyPacket(id);
    }

    @Override
    public void sendPacketRaw(Player p, Object packet) {
        // Casts to Packet and uses sendPacket's cached pipeline path.
        sendPacket(p, (Packet<?>) packet);
    }

    @Override
    public void sendSerializedRaw(Player p, Object packet) {
        // Casts to PacketDataSerializer and uses the encoder-context path in sendSerialized.
        sendSerialized(p, (PacketDataSerializer) packet);
    }

}
