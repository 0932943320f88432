/*
 * Implements PacketBridge on top of the server's internal network and entity classes: it unwraps
 * Bukkit players, worlds and entities into their internal handles, then builds packets by hand and
 * sends them. Outgoing data takes one of three routes: raw buffers written at a player's "encoder"
 * context, packet objects written into the player's whole pipeline, or packets handed to
 * PlayerConnection objects or to an entity's tracker. Pipelines and encoder contexts are found
 * once by reflection and cached per player in the channelPipelines and encoderContexts maps. Other
 * methods read or rewrite ProtocolLib PacketContainer contents. The Object-typed bridge methods at
 * the end cast their arguments and delegate to the typed methods.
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
import org.bukkit.craftbukkit.v1_21_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R2.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R2.entity.CraftPlayer;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;

public class NmsPacketAdapter implements PacketBridge {

    // true when the entity keeps a direct reference to its tracker
    private static final boolean hasMoonrise = ReflectionUtil.findField(Entity.class, PlayerChunkMap.EntityTracker.class) != null;

    /**
     * Located by type rather than name, so it is whichever field of ServerCommonPacketListenerImpl
     * is declared as NetworkManager; every pipeline lookup below reads it from the player's
     * PlayerConnection.
     */
    static Field connectionField = ReflectionUtil.findField(ServerCommonPacketListenerImpl.class, NetworkManager.class);
    /**
     * Used only by setSoundHolder; when no Holder-typed field exists on the sound packet, that
     * method does nothing.
     */
    private static final Field holderField = ReflectionUtil.findField(PacketPlayOutNamedSoundEffect.class, Holder.class);

    /**
     * Writes an already-serialized buffer through the context of the handler named "encoder". In
     * Netty, a write on a context starts at the next outbound handler before it, so the buffer
     * skips the encoder and is not encoded a second time. If the reflective read fails, nothing is
     * cached and the lookup is retried on the next call.
     */
    public void writeSerialized(Player player, PacketDataSerializer buf) {
        PlayerConnection playerConnection = ((CraftPlayer) player).getHandle().f;
        if (playerConnection.isDisconnected()) return;
        // A cached context lets later writes for this player skip the reflective lookup.
        ChannelHandlerContext channel = (ChannelHandlerContext) encoderContexts.get(player);
        if (channel == null) {
            try {
                NetworkManager nmc = (NetworkManager) connectionField.get(playerConnection);
                channel = nmc.n.pipeline().context("encoder");
                encoderContexts.put(player, channel);
            } catch (IllegalAccessException e) {
                PluginLog.error("Failed to read player connection field. Some features might not work correctly!", e);
            }
        }
        if (channel != null) {
            // In debug mode the buffer goes to DebugChannelWriter instead of being flushed
            // directly.
            if (Settings.debugMode) DebugChannelWriter.write(channel, buf);
            else channel.writeAndFlush(buf);
        }
    }

    @Override
    public void removeInjection(Player player) {
        // The inherited cleanup runs before the disconnect check, so it happens even for players
        // who have already left.
        PacketBridge.super.removeInjection(player);
        PlayerConnection playerConnection = ((CraftPlayer) player).getHandle().f;
        if (playerConnection.isDisconnected()) return;
        try {
            NetworkManager nmc = (NetworkManager) connectionField.get(playerConnection);
            List<String> names = nmc.n.pipeline().names();
            // Every handler in the pipeline is passed to DebugChannelWriter.release, whether or
            // not a debug writer was ever attached to it.
            for (String key : names) {
                ChannelHandlerContext context = nmc.n.pipeline().context(key);
                DebugChannelWriter.release(context);
            }
        } catch (IllegalAccessException e) {
            PluginLog.error("Failed to read player connection field. Some features might not work correctly!", e);
        }
    }

    /**
     * Unlike writeSerialized, this writes on the pipeline itself, so the packet passes through
     * every outbound handler, encoder included, and must be a Packet object rather than bytes.
     */
    public void writePacket(Player player, Packet<?> packet) {
        PlayerConnection playerConnection = ((CraftPlayer) player).getHandle().f;
        if (playerConnection.isDisconnected()) return;
        ChannelPipeline channelPipeline = null;
        // On a cache miss the pipeline is read by reflection and stored; if that read fails,
        // channelPipeline stays null and the write is skipped without an error reaching the
        // caller.
        if (!channelPipelines.containsKey(player)) {
            try {
                NetworkManager nmc = (NetworkManager) connectionField.get(playerConnection);
                channelPipeline = nmc.n.pipeline();
                channelPipelines.put(player, channelPipeline);
            } catch (IllegalAccessException e) {
                PluginLog.error("Failed to read player connection field. Some features might not work correctly!", e);
            }
        } else {
            channelPipeline = (ChannelPipeline) channelPipelines.get(player);
        }
        if (channelPipeline != null)
            channelPipeline.writeAndFlush(packet);
    }

    public Packet destroyPacket(int entityId) {
        return new PacketPlayOutEntityDestroy(entityId);
    }

    /**
     * Takes the entity's own tracker reference when the Entity class has one and it is set.
     * Otherwise it goes through the level's chunk source and, when the entity is a connected
     * player, also hands the packet to that player's own PlayerConnection.
     */
    public void broadcastPacket(Entity entity, Packet<?> packet) {
        if (hasMoonrise && entity.moonrise$getTrackedEntity() != null) {
            entity.moonrise$getTrackedEntity().b(packet);
        } else {
            ((ChunkProviderServer) entity.dW().R()).a.a(entity, packet);
            if (entity instanceof EntityPlayer player && !player.f.isDisconnected()) {
                player.f.b(packet);
            }
        }
    }

    @Override
    public void setSoundHolder(Object packet, Object soundEvent) {
        if (holderField == null) return;
        // The sound event is wrapped by Holder.a before the reflective write.
        ReflectionUtil.setField(holderField, packet, Holder.a(soundEvent));
    }

    @Override
    public Object soundEffectFor(String id) {
        return SoundEffect.a(MinecraftKey.a(id));
    }

    @Override
    public String soundNameOf(Object packet) {
        return ((PacketPlayOutNamedSoundEffect) packet).b().a().a().toString();
    }

    @Override
    public EnumWrappers.PlayerDigType readDigType(PacketContainer packet) {
        PacketPlayInBlockDig handle = (PacketPlayInBlockDig) packet.getHandle();
        // The switch has no default branch, so it compiles only while these seven cases cover
        // every constant of the enum returned by handle.f().
        return switch (handle.f()) {
            case a-> EnumWrappers.PlayerDigType.START_DESTROY_BLOCK;
            case b-> EnumWrappers.PlayerDigType.ABORT_DESTROY_BLOCK;
            case c-> EnumWrappers.PlayerDigType.STOP_DESTROY_BLOCK;
            case d-> EnumWrappers.PlayerDigType.DROP_ALL_ITEMS;
            case e-> EnumWrappers.PlayerDigType.DROP_ITEM;
            case f-> EnumWrappers.PlayerDigType.RELEASE_USE_ITEM;
            case g-> EnumWrappers.PlayerDigType.SWAP_HELD_ITEMS;
        };
    }

    @Override
    public VehicleInput readSteerVehicle(PacketContainer container) {
        PacketPlayInSteerVehicle packet = (PacketPlayInSteerVehicle) container.getHandle();
        // The seven values are read from packet.b() in order a through g and passed to
        // VehicleInput in that same order, so its parameter order must match.
        return new VehicleInput(
                packet.b().a(),
                packet.b().b(),
                packet.b().c(),
                packet.b().d(),
                packet.b().e(),
                packet.b().f(),
                packet.b().g()
        );
    }

    @Override
    public void playSound(String key, float volume, float pitch, SoundCategory category, Location location) {
        // View distance is counted in chunks of 16 blocks, so a view distance of 10 gives 160. The
        // loop below compares against its square, 25600.
        int maxDistance = location.getWorld().getViewDistance() * 16;
        long seed = ((CraftWorld)location.getWorld()).getHandle().A.g();
        Holder<SoundEffect> holder = Holder.a(SoundEffect.a(MinecraftKey.a(key)));
        // One packet is built and reused for every recipient. SoundCategory.valueOf relies on the
        // Bukkit and internal enums sharing constant names, and it throws IllegalArgumentException
        // for a name with no match.
        PacketPlayOutNamedSoundEffect packet = new PacketPlayOutNamedSoundEffect(holder, net.minecraft.sounds.SoundCategory.valueOf(category.name()),
                location.getX(), location.getY(), location.getZ(),
                volume, pitch, seed);
        // Only players in the location's own world are checked, and a player exactly at the limit
        // is excluded because the test is strict.
        for (EntityPlayer player : ((CraftWorld) location.getWorld()).getHandle().y()) {
            if (player.i(location.getX(), location.getY(), location.getZ()) < maxDistance * maxDistance) {
                player.f.b(packet);
            }
        }
    }

    @Override
    public void stopSound(String key, SoundCategory category, Location location) {
        // The radius is worked out as in playSound, but no seed or holder is needed because the
        // stop packet names the sound only by key and category.
        int maxDistance = location.getWorld().getViewDistance() * 16;
        PacketPlayOutStopSound stopSound = new PacketPlayOutStopSound(MinecraftKey.a(key), net.minecraft.sounds.SoundCategory.valueOf(category.name()));
        for (EntityPlayer player : ((CraftWorld) location.getWorld()).getHandle().y()) {
            if (player.i(location.getX(), location.getY(), location.getZ()) < maxDistance * maxDistance) {
                player.f.b(stopSound);
            }
        }
    }

    @Override
    public void playSoundAndStop(String key, float volume, float pitch, SoundCategory category, Location location) {
        int maxDistance = location.getWorld().getViewDistance() * 16;
        long seed = ((CraftWorld)location.getWorld()).getHandle().A.g();
        Holder<SoundEffect> holder = Holder.a(SoundEffect.a(MinecraftKey.a(key)));
        PacketPlayOutStopSound stopSound = new PacketPlayOutStopSound(MinecraftKey.a(key), net.minecraft.sounds.SoundCategory.valueOf(category.name()));
        PacketPlayOutNamedSoundEffect packet = new PacketPlayOutNamedSoundEffect(holder, net.minecraft.sounds.SoundCategory.valueOf(category.name()),
                location.getX(), location.getY(), location.getZ(),
                volume, pitch, seed);
        for (EntityPlayer player : ((CraftWorld) location.getWorld()).getHandle().y()) {
            if (player.i(location.getX(), location.getY(), location.getZ()) < maxDistance * maxDistance) {
                // The stop goes first so it clears earlier instances of the same key and category
                // without cutting off the sound sent right after it.
                player.f.b(stopSound);
                player.f.b(packet);
            }
        }
    }

    @Override
    public void writeEquipment(PacketContainer container) {
        // Six slot pairs, each paired with ItemStack.j, replace the packet's second field (index
        // 1) wholesale, so any equipment the packet already held is discarded.
        List<Pair<EnumItemSlot, ItemStack>> equipment = new ArrayList<>();
        equipment.add(new Pair<>(EnumItemSlot.f, ItemStack.j));
        equipment.add(new Pair<>(EnumItemSlot.e, ItemStack.j));
        equipment.add(new Pair<>(EnumItemSlot.d, ItemStack.j));
        equipment.add(new Pair<>(EnumItemSlot.c, ItemStack.j));
        equipment.add(new Pair<>(EnumItemSlot.a, ItemStack.j));
        equipment.add(new Pair<>(EnumItemSlot.b, ItemStack.j));

        container.getModifier().write(1, equipment);
    }

    @Override
    public void transferPlayer(Player player, String ip, int port) {
        ((CraftPlayer) player).getHandle().f.b(new ClientboundTransferPacket(ip, port));
    }

    @Override
    public void writeBlankNumberFormat(PacketContainer container) {
        // Overwrites the packet's second Optional-typed field (index 1) with BlankFormat.a.
        container.getSpecificModifier(Optional.class).write(1, Optional.of(BlankFormat.a));
    }

    @Override
    public ItemDisplay spawnItemDisplay(Location location, Consumer func) {
        // The entity is only constructed here and is not added to the level by this method. The
        // consumer runs before the method returns, so whatever it sets on the Bukkit view is
        // already applied when the caller gets the result.
        Display.ItemDisplay itemDisplay = new Display.ItemDisplay(EntityTypes.as, ((CraftWorld) location.getWorld()).getHandle());
        func.accept((ItemDisplay) itemDisplay.getBukkitEntity());
        return (ItemDisplay) itemDisplay.getBukkitEntity();
    }

    @Override
    public void sendSpawnBundle(org.bukkit.entity.Entity entity, Player player) {
        net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity)entity).getHandle();
        Location location = entity.getLocation();
        // Spawn and metadata are bundled so the client applies both together. The spawn always
        // uses EntityTypes.as, the type spawnItemDisplay constructs, with zero data, zero velocity
        // and zero head yaw, and it goes to a single player only.
        ClientboundBundlePacket bundlePacket = new ClientboundBundlePacket(List.of(
                new PacketPlayOutSpawnEntity(
                        nmsEntity.ar(),
                        nmsEntity.cG(),
                        location.getX(),
                        location.getY(),
                        location.getZ(),
                        entity.getLocation().getPitch(),
                        entity.getLocation().getYaw(),
                        EntityTypes.as,
                        0,
                        new Vec3D(0, 0, 0),
                        0
                ),
                new PacketPlayOutEntityMetadata(nmsEntity.ar(), nmsEntity.au().packAll())
        ));
        ((CraftPlayer)player).getHandle().f.b(bundlePacket);
    }

    @Override
    public void sendEntityMetadata(org.bukkit.entity.Entity entity) {
        net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity)entity).getHandle();
        // Unlike the sound methods, there is no distance check: every EntityPlayer among the
        // level's y() list gets the packet, and other EntityHuman entries are skipped.
        PacketPlayOutEntityMetadata metadataPacket = new PacketPlayOutEntityMetadata(nmsEntity.ar(), nmsEntity.au().packAll());
        for (EntityHuman nearbyPlayer : nmsEntity.dW().y()) {
            if (nearbyPlayer instanceof EntityPlayer player) {
                player.f.b(metadataPacket);
            }
        }
    }

    @Override
    public void teleportEntity(org.bukkit.entity.Entity entity, Location location) {
        net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity)entity).getHandle();
        // The server-side position and rotations must be set first, because the teleport packet
        // below reads location, yaw and pitch back from the entity.
        nmsEntity.b(new Vec3D(location.getX(), location.getY(), location.getZ()));
        nmsEntity.v(location.getYaw());
        nmsEntity.q(location.getYaw());
        nmsEntity.w(location.getPitch());
        // With zero velocity and an empty relative-flag set, the position and angles in the
        // teleport are taken as absolute values. The head rotation packet is bundled with it so
        // body and head turn together on the client.
        ClientboundBundlePacket bundlePacket = new ClientboundBundlePacket(List.of(
                new PacketPlayOutEntityTeleport(
                        nmsEntity.ar(),
                        new PositionMoveRotation(
                                new Vec3D(entity.getLocation().getX(), entity.getLocation().getY(), entity.getLocation().getZ()),
                                new Vec3D(0, 0, 0),
                                entity.getLocation().getYaw(), entity.getLocation().getPitch()),
                        Set.of(),
                        false
                ),
                new PacketPlayOutEntityHeadRotation(nmsEntity, MathHelper.g(entity.getLocation().getYaw()))));
        // As in sendEntityMetadata, every EntityPlayer in the level receives the bundle, whatever
        // its distance.
        for (EntityHuman nearbyPlayer : nmsEntity.dW().y()) {
            if (nearbyPlayer instanceof EntityPlayer player) {
                player.f.b(bundlePacket);
            }
        }
    }

    @Override
    public void sendDestroy(org.bukkit.entity.Entity entity, Player player) {
        net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity)entity).getHandle();
        // nmsEntity.ar() supplies the same int id that sendSpawnBundle spawned under, so this
        // removes that client-side entity for this one player.
        PacketPlayOutEntityDestroy entityDestroy = new PacketPlayOutEntityDestroy(nmsEntity.ar());
        ((CraftPlayer)player).getHandle().f.b(entityDestroy);
    }

    @Override
    public void sendToTrackers(Object entity, Object packet) {
        // Each of these Object-typed bridge methods casts without checking, so passing a value of
        // the wrong type throws ClassCastException.
        broadcastPacket((Entity) entity, (Packet) packet);
    }

    @Override
    public Object createDestroyPacket(int entityId) {
        return destroyPacket(entityId);
    }

    @Override
    public void sendPacket(Player player, Object packet) {
        writePacket(player, (Packet) packet);
    }

    @Override
    public void sendSerialized(Player player, Object buf) {
        writeSerialized(player, (PacketDataSerializer) buf);
    }
}
