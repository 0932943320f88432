/*
 * Sends packets to players and builds entity, sound, input and equipment packets for one server
 * build behind the PacketBridge interface. Raw and serialized packets go out through each
 * receiver's network pipeline, which is read reflectively from the connection's NetworkManager
 * field and cached per player in contextCache or pipelineCache. uninject undoes injector state on
 * every handler of that pipeline. Sound methods build their packets once and send them to each
 * player in the world within a view-distance range. Entity methods send spawn, metadata, teleport
 * and destroy packets to one player, to the entity's trackers, or to each EntityPlayer in the list
 * from dV().z(). The untyped Object overloads at the end cast and forward to the typed methods.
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
import org.bukkit.craftbukkit.v1_21_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R3.entity.CraftPlayer;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;

public class PacketSender3 implements PacketBridge {

    // true when the entity keeps a direct reference to its tracker
    private static final boolean moonriseTracking = ReflectionUtil.findField(Entity.class, PlayerChunkMap.EntityTracker.class) != null;
    /**
     * Reflective handle to the NetworkManager field of the connection, read with get(connection)
     * in sendSerialized, uninject and sendPacket; it is package-visible and not final.
     */
    static Field connectionField = ReflectionUtil.findField(ServerCommonPacketListenerImpl.class, NetworkManager.class);
    /**
     * Field located by the Holder type; setSoundHolder writes into it and does nothing when it is
     * null.
     */
    private static final Field holderField = ReflectionUtil.findField(PacketPlayOutNamedSoundEffect.class, Holder.class);

    /**
     * Writing from the "encoder" handler's context, not the pipeline tail, makes the buffer start
     * at the next outbound handler toward the head, so the encoder and handlers nearer the tail do
     * not run on bytes that are already serialized.
     */
    public void sendSerialized(Player receiver, PacketDataSerializer packet) {
        PlayerConnection connection = ((CraftPlayer) receiver).getHandle().f;
        if (!connection.isDisconnected()) {
            // The context is cached per receiver on first use; if the reflective read fails,
            // nothing is cached, channel stays null, the send is skipped and the lookup is tried
            // again on the next call.
            ChannelHandlerContext channel = (ChannelHandlerContext)contextCache.get(receiver);
            if (channel == null) {
                try {
                    // If the pipeline has no handler named "encoder", context returns null and
                    // nothing is sent.
                    channel = ((NetworkManager)connectionField.get(connection)).n.pipeline().context("encoder");
                    contextCache.put(receiver, channel);
                } catch (IllegalAccessException e) {
                    ConsoleLogger.error("Failed to read player connection field. Some features might not work correctly!", e);
                }
            }

            if (channel != null) {
                // Config.writeThroughInjector chooses between handing the buffer and context to
                // PacketInjector.write and writing and flushing it directly.
                if (Config.writeThroughInjector) {
                    PacketInjector.write(channel, packet);
                } else {
                    channel.writeAndFlush(packet);
                }
            }
        }
    }

    @Override
    public void uninject(Player receiver) {
        // The interface's default cleanup runs first; the per-handler cleanup below runs only
        // while the player is still connected.
        PacketBridge.super.uninject(receiver);
        PlayerConnection connection = ((CraftPlayer) receiver).getHandle().f;
        if (!connection.isDisconnected()) {
            try {
                NetworkManager networkManager = (NetworkManager) connectionField.get(connection);
                // names() is taken once for the loop, and each context is then looked up again by
                // name before it is passed to PacketInjector.cleanup.
                for (String s : networkManager.n.pipeline().names()) {
                    PacketInjector.cleanup(networkManager.n.pipeline().context(s));
                }
            } catch (IllegalAccessException e) {
                ConsoleLogger.error("Failed to read player connection field. Some features might not work correctly!", e);
            }
        }
    }

    /**
     * Unlike sendSerialized, this writes the packet object at the pipeline tail, so it passes
     * through every outbound handler, encoding included.
     */
    public void sendPacket(Player receiver, Packet<?> packet) {
        PlayerConnection connection = ((CraftPlayer) receiver).getHandle().f;
        if (!connection.isDisconnected()) {
            ChannelPipeline pipeline = null;
            // containsKey separates a cached pipeline from none; on a reflective failure nothing
            // is cached, pipeline stays null and the packet is dropped.
            if (!pipelineCache.containsKey(receiver)) {
                try {
                    NetworkManager man = (NetworkManager) connectionField.get(connection);
                    pipeline = man.n.pipeline();
                    pipelineCache.put(receiver, pipeline);
                } catch (IllegalAccessException e) {
                    ConsoleLogger.error("Failed to read player connection field. Some features might not work correctly!", e);
                }
            } else {
                pipeline = (ChannelPipeline)pipelineCache.get(receiver);
            }

            if (pipeline != null) {
                pipeline.writeAndFlush(packet);
            }

        }
    }

    /**
     * Builds a destroy packet for one entity id; for example, id 42 gives a packet whose id array
     * is just [42].
     */
    public Packet<?> createDestroyPacket(int id) {
        return new PacketPlayOutEntityDestroy(new int[]{id});
    }

    public void sendToTracking(Entity entity, Packet packet) {
        // When moonrise tracking exists and the entity has a tracker, the tracker's b(packet)
        // delivers it and the method returns early, so the self-send below only happens on the
        // ChunkProviderServer route.
        if (moonriseTracking && entity.moonrise$getTrackedEntity() != null) {
            entity.moonrise$getTrackedEntity().b(packet);
            return;
        }
        ((ChunkProviderServer) entity.dV().S()).a.a(entity, packet);
        if (entity instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entity;
            if (!player.f.isDisconnected()) {
                player.f.b(packet); // add self
            }
        }
    }

    @Override
    public void setSoundHolder(Object soundPacket, Object sound) {
        // With a located field, the sound is wrapped by Holder.a and written reflectively into
        // soundPacket, replacing its current value.
        if (holderField == null) return;
        ReflectionUtil.setField(holderField, soundPacket, Holder.a(sound));
    }

    @Override
    public Object createSoundEffect(String nmsSoundString) {
        return SoundEffect.a(MinecraftKey.a(nmsSoundString));
    }

    @Override
    public String getSoundKey(Object soundPacket) {
        // Walks b().a().a() from the packet and returns the string form of the result; any object
        // other than a PacketPlayOutNamedSoundEffect causes a ClassCastException.
        return ((PacketPlayOutNamedSoundEffect) soundPacket).b().a().a().toString();
    }

    @Override
    public EnumWrappers.PlayerDigType getDigType(PacketContainer packet) {
        PacketPlayInBlockDig dig = (PacketPlayInBlockDig) packet.getHandle();
        // The switch expression has no default, so it must name all seven constants a to g to
        // compile; they map in that order to ProtocolLib's dig types.
        return switch (dig.f()) {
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
    public VehicleInput readSteerInput(PacketContainer packet) {
        PacketPlayInSteerVehicle moveVehicle = (PacketPlayInSteerVehicle) packet.getHandle();
        // The seven values a() to g() of the packet's b() are passed by position, so their order
        // must match VehicleInput's constructor.
        return new VehicleInput(moveVehicle.b().a(), moveVehicle.b().b(), moveVehicle.b().c(), moveVehicle.b().d(), moveVehicle.b().e(), moveVehicle.b().f(), moveVehicle.b().g());
    }

    @Override
    public void playSound(String sound, float volume, float pitch, SoundCategory category, Location pos) {
        // Range is view distance times 16, and player.i(x, y, z) is compared with its square; for
        // example, a view distance of 10 gives a range of 160 and a threshold of 25600.
        int range = pos.getWorld().getViewDistance() * 16;
        // The seed is drawn once from the world handle's A.g(), so every recipient gets an
        // identical packet.
        long seed = ((CraftWorld) pos.getWorld()).getHandle().A.g();
        Holder<SoundEffect> holder = Holder.a(SoundEffect.a(MinecraftKey.a(sound)));
        // Bukkit's category is turned into the server enum by name with valueOf, which throws
        // IllegalArgumentException if no constant has that name.
        PacketPlayOutNamedSoundEffect packet = new PacketPlayOutNamedSoundEffect(holder, net.minecraft.sounds.SoundCategory.valueOf(category.name()), pos.getX(), pos.getY(), pos.getZ(), volume, pitch, seed);
        for (EntityPlayer player : ((CraftWorld) pos.getWorld()).getHandle().z()) {
            if (player.i(pos.getX(), pos.getY(), pos.getZ()) < range * range) {
                player.f.b(packet);
            }
        }
    }

    @Override
    public void stopSound(String sound, SoundCategory category, Location pos) {
        int range = pos.getWorld().getViewDistance() * 16;
        // Stops only this sound key in this category, for the same players that playSound would
        // reach.
        PacketPlayOutStopSound packet = new PacketPlayOutStopSound(MinecraftKey.a(sound), net.minecraft.sounds.SoundCategory.valueOf(category.name()));
        for (EntityPlayer player : ((CraftWorld) pos.getWorld()).getHandle().z()) {
            if (player.i(pos.getX(), pos.getY(), pos.getZ()) < range * range) {
                player.f.b(packet);
            }
        }
    }

    @Override
    public void restartSound(String sound, float volume, float pitch, SoundCategory category, Location pos) {
        int range = pos.getWorld().getViewDistance() * 16;
        long seed = ((CraftWorld) pos.getWorld()).getHandle().A.g();
        Holder<SoundEffect> holder = Holder.a(SoundEffect.a(MinecraftKey.a(sound)));
        // Each player gets the stop packet before the play packet, so a copy that is already
        // playing is cut off before the sound starts again.
        PacketPlayOutStopSound stopPacket = new PacketPlayOutStopSound(MinecraftKey.a(sound), net.minecraft.sounds.SoundCategory.valueOf(category.name()));
        PacketPlayOutNamedSoundEffect playPacket = new PacketPlayOutNamedSoundEffect(holder, net.minecraft.sounds.SoundCategory.valueOf(category.name()), pos.getX(), pos.getY(), pos.getZ(), volume, pitch, seed);
        for (EntityPlayer player : ((CraftWorld) pos.getWorld()).getHandle().z()) {
            if (player.i(pos.getX(), pos.getY(), pos.getZ()) < range * range) {
                player.f.b(stopPacket);
                player.f.b(playPacket);
            }
        }
    }

    @Override
    public void setEquipmentEmpty(PacketContainer packet) {
        // Each of the six EnumItemSlot constants f, e, d, c, a and b is paired with ItemStack.j,
        // and the list replaces whatever object sits at index 1 of the packet's modifier.
        List<Pair<EnumItemSlot, ItemStack>> list = new ArrayList<>();
        list.add(new Pair<>(EnumItemSlot.f, ItemStack.j));
        list.add(new Pair<>(EnumItemSlot.e, ItemStack.j));
        list.add(new Pair<>(EnumItemSlot.d, ItemStack.j));
        list.add(new Pair<>(EnumItemSlot.c, ItemStack.j));
        list.add(new Pair<>(EnumItemSlot.a, ItemStack.j));
        list.add(new Pair<>(EnumItemSlot.b, ItemStack.j));
        packet.getModifier().write(1, list);
    }

    /**
     * Sends a ClientboundTransferPacket with the given host and port straight to the target's
     * connection, without using the pipeline caches.
     */
    @Override
    public void transferPlayer(Player target, String host, int port) {
        ((CraftPlayer) target).getHandle().f.b(new ClientboundTransferPacket(host, port));
    }

    @Override
    public void setBlankFormat(PacketContainer packet) {
        // Writes Optional.of(BlankFormat.a) into the packet's Optional-typed field at index 1, the
        // second such field.
        packet.getSpecificModifier(Optional.class).write(1, Optional.of(BlankFormat.a));
    }

    @Override
    public ItemDisplay spawnItemDisplay(Location location, Consumer<ItemDisplay> editor) {
        // Only the location's world is used here: the entity is built with type EntityTypes.ar,
        // configured by the editor through its Bukkit view, and returned without being added to
        // the world or given a position in this method.
        Display.ItemDisplay itemDisplay = new Display.ItemDisplay(EntityTypes.ar, ((CraftWorld) location.getWorld()).getHandle());
        editor.accept(((ItemDisplay) itemDisplay.getBukkitEntity()));
        return (ItemDisplay) itemDisplay.getBukkitEntity();
    }

    @Override
    public void sendSpawnBundle(org.bukkit.entity.Entity entity, Player player) {
        net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity) entity).getHandle();
        Location loc = entity.getLocation();
        // Spawn and full metadata travel in one bundle so the client applies them together; the
        // spawn always uses EntityTypes.ar, zero velocity and zero data, whatever the entity's own
        // type.
        ClientboundBundlePacket bundlePacket = new ClientboundBundlePacket(List.of(new PacketPlayOutSpawnEntity(nmsEntity.ar(), nmsEntity.cG(), loc.getX(), loc.getY(), loc.getZ(), entity.getLocation().getPitch(), entity.getLocation().getYaw(), EntityTypes.ar, 0, new Vec3D(0,0,0), 0), new PacketPlayOutEntityMetadata(nmsEntity.ar(), nmsEntity.au().packAll())));
        ((CraftPlayer) player).getHandle().f.b(bundlePacket);
    }

    @Override
    public void refreshMetadata(org.bukkit.entity.Entity entity) {
        net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity) entity).getHandle();
        // packAll takes every data value from au(), not only changed ones, and the packet goes to
        // each EntityPlayer in the dV().z() list.
        PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata(nmsEntity.ar(), nmsEntity.au().packAll());
        for (EntityHuman player : nmsEntity.dV().z()) {
            if (player instanceof EntityPlayer p) {
                p.f.b(packet);
            }
        }
    }

    @Override
    public void teleportEntity(org.bukkit.entity.Entity entity, Location location) {
        net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity) entity).getHandle();
        // The handle is moved with b(Vec3D) and given yaw through v and q and pitch through w
        // before the packet is built; the packet then reads entity.getLocation() instead of the
        // argument.
        nmsEntity.b(new Vec3D(location.getX(), location.getY(), location.getZ()));
        nmsEntity.v(location.getYaw());
        nmsEntity.q(location.getYaw());
        nmsEntity.w(location.getPitch());
        // The teleport has zero movement, no relative flags and false as its last argument, and it
        // is bundled with a head rotation of MathHelper.g(yaw), sent to each EntityPlayer in
        // dV().z().
        ClientboundBundlePacket packet = new ClientboundBundlePacket(List.of(new PacketPlayOutEntityTeleport(nmsEntity.ar(), new PositionMoveRotation(new Vec3D(entity.getLocation().getX(), entity.getLocation().getY(), entity.getLocation().getZ()), new Vec3D(0,0,0), entity.getLocation().getYaw(), entity.getLocation().getPitch()), Set.of(), false), new PacketPlayOutEntityHeadRotation(nmsEntity, MathHelper.g(entity.getLocation().getYaw()))));
        for (EntityHuman player : nmsEntity.dV().z()) {
            if (player instanceof EntityPlayer p) {
                p.f.b(packet);
            }
        }
    }

    @Override
    public void hideEntity(org.bukkit.entity.Entity entity, Player target) {
        net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity) entity).getHandle();
        // Only the target's client gets the destroy packet; the server entity and other players
        // are not touched.
        PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(new int[]{nmsEntity.ar()});
        ((CraftPlayer) target).getHandle().f.b(packet);
    }

    /**
     * These Object overloads cast and delegate, so an argument of the wrong runtime type throws
     * ClassCastException.
     */
    @Override
    public void sendTracked(Object entity, Object packet) {
        sendToTracking((Entity) entity, (Packet) packet);
    }

    @Override
    public Object destroyPacket(int id) {
        return createDestroyPacket(id);
    }

    @Override
    public void sendRawPacket(Player receiver, Object packet) {
        sendPacket(receiver, (Packet) packet);
    }

    @Override
    public void sendRawSerialized(Player receiver, Object packet) {
        sendSerialized(receiver, (PacketDataSerializer) packet);
    }
}
