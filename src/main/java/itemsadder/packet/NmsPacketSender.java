/*
 * Sends packets to players on this server build by going through its internal networking classes,
 * with fields that are not public reached by reflection. Raw byte buffers and built packets go
 * into a player's channel pipeline, and each player's handler context or pipeline is cached in
 * maps shared through PacketBridge. Entity packets are broadcast either through the entity's own
 * tracker or the chunk provider. Sound, spawn, metadata, teleport and destroy helpers build
 * packets and write them straight to player connections. The Object-typed methods near the end
 * cast their arguments and delegate to the typed methods above them.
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
import org.bukkit.craftbukkit.v1_21_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftPlayer;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;

public class NmsPacketSender implements PacketBridge {
	// True when entities carry their own tracker reference (Moonrise-based servers)
	private static final boolean trackerAvailable = ReflectionUtil.findField(Entity.class, PlayerChunkMap.EntityTracker.class) != null;
	/**
	 * Found by field type, not name, on the common listener class; every path that reaches the
	 * network manager from a PlayerConnection reads this field.
	 */
	static Field connectionField = ReflectionUtil.findField(ServerCommonPacketListenerImpl.class, NetworkManager.class);
	/**
	 * May be null if no Holder-typed field exists, in which case setSoundHolder does nothing.
	 */
	private static final Field soundHolderField = ReflectionUtil.findField(PacketPlayOutNamedSoundEffect.class, Holder.class);

	/**
	 * Writes an already serialized buffer to the player, skipping players whose connection reports
	 * disconnected.
	 */
	public void sendRaw(Player player, PacketDataSerializer serializer) {
		PlayerConnection conn = ((CraftPlayer)player).getHandle().f;
		if (!conn.isDisconnected()) {
			// The cached context is reused; it is only looked up and stored when the map has no
			// entry for this player.
			ChannelHandlerContext context = PacketBridge.playerContexts.get(player);
			if (context == null) {
				try {
					// Writing through the context named "encoder" starts the outbound write at the
					// handler before it, so the buffer is not run through the encoder a second
					// time.
					context = ((NetworkManager)connectionField.get(conn)).n.pipeline().context("encoder");
					PacketBridge.playerContexts.put(player, context);
				} catch (IllegalAccessException e) {
					PluginLog.error("Failed to read player connection field. Some features might not work correctly!", e);
				}
			}
			if (context != null) {
				// The config flag picks between handing the buffer to PacketInjector and writing
				// it to the context directly.
				if (Config.injectPackets) {
					PacketInjector.inject(context, serializer);
				} else {
					context.writeAndFlush(serializer);
				}
			}
		}
	}

	@Override
	public void removePipelineHandlers(Player player) {
		// The interface's own cleanup runs first, then every handler currently in the pipeline is
		// offered to PacketInjector for removal.
		PacketBridge.super.removePipelineHandlers(player);
		PlayerConnection conn = ((CraftPlayer)player).getHandle().f;
		if (!conn.isDisconnected()) {
			try {
				NetworkManager manager = (NetworkManager)connectionField.get(conn);
				// Netty builds the names list when it is called, so handlers removed inside the
				// loop do not change the list being iterated.
				for (String n : manager.n.pipeline().names()) {
					PacketInjector.removeHandler(manager.n.pipeline().context(n));
				}
			} catch (IllegalAccessException e) {
				PluginLog.error("Failed to read player connection field. Some features might not work correctly!", e);
			}

		}
	}

	/**
	 * Unlike sendRaw, writes the packet object at the pipeline's tail, so it passes through every
	 * outbound handler including the encoder.
	 */
	public void sendToPipeline(Player player, Packet packet) {
		PlayerConnection conn = ((CraftPlayer)player).getHandle().f;
		if (!conn.isDisconnected()) {
			ChannelPipeline pipeline = null;
			// A pipeline is stored only after a successful lookup, so a present key always maps to
			// a non-null pipeline.
			if (!PacketBridge.playerPipelines.containsKey(player)) {
				try {
					pipeline = ((NetworkManager)connectionField.get(conn)).n.pipeline();
					PacketBridge.playerPipelines.put(player, pipeline);
				} catch (IllegalAccessException e) {
					PluginLog.error("Failed to read player connection field. Some features might not work correctly!", e);
				}
			} else {
				pipeline = PacketBridge.playerPipelines.get(player);
			}

			if (pipeline != null) {
				pipeline.writeAndFlush(packet);
			}

		}
	}

	public Packet destroyEntityPacket(int entityId) {
		// Wraps the single id in a one-element array.
		return new PacketPlayOutEntityDestroy(new int[]{entityId});
	}

	public void sendToTracker(Entity nmsEntity, Packet packet) {
		// The tracker accessor is called twice; if either the field is missing or the entity has
		// no tracked entry, the fallback path is taken.
		if (trackerAvailable && nmsEntity.moonrise$getTrackedEntity() != null) {
			nmsEntity.moonrise$getTrackedEntity().b(packet);
		} else {
			((ChunkProviderServer)nmsEntity.dV().S()).a.a(nmsEntity, packet);
			// The fallback also writes the packet to a player entity's own connection when that
			// connection is still open.
			if (nmsEntity instanceof EntityPlayer) {
				EntityPlayer nmsPlayer = (EntityPlayer)nmsEntity;
				if (!nmsPlayer.f.isDisconnected()) {
					nmsPlayer.f.b(packet);
				}
			}

		}
	}

	@Override
	public void setSoundHolder(Object packetObj, Object soundEvent) {
		if (soundHolderField == null) return;
		// The sound event is wrapped in a direct Holder before being written into the packet by
		// reflection.
		ReflectionUtil.setField(soundHolderField, packetObj, Holder.a(soundEvent));
	}

	@Override
	public Object soundEffectOf(String name) {
		return SoundEffect.a(MinecraftKey.a(name));
	}

	@Override
	public String soundEffectName(Object packetObj) {
		return ((PacketPlayOutNamedSoundEffect)packetObj).b().a().a().toString();
	}

	@Override
	public EnumWrappers.PlayerDigType toDigType(PacketContainer packet) {
		PacketPlayInBlockDig vanilla = (PacketPlayInBlockDig)packet.getHandle();
		// Maps each of the seven server dig-action constants to the ProtocolLib enum value; there
		// is no default branch, so every constant must be listed.
		return switch (vanilla.f()) {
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
	public VehicleInput steerVehicleData(PacketContainer packet) {
		PacketPlayInSteerVehicle vanilla = (PacketPlayInSteerVehicle)packet.getHandle();
		// Passes the seven values read from the packet's input object to VehicleInput in the same
		// order they are read.
		return new VehicleInput(vanilla.b().a(), vanilla.b().b(), vanilla.b().c(), vanilla.b().d(), vanilla.b().e(), vanilla.b().f(), vanilla.b().g());
	}

	@Override
	public void playSound(String key, float volume, float pitch, SoundCategory soundSource, Location location) {
		// The radius is the world view distance in chunks times 16; a view distance of 10 gives
		// 160, compared below against 160 * 160 = 25600.
		int radius = location.getWorld().getViewDistance() * 16;
		// The seed is read once, so every listener in range gets the same packet with the same
		// seed.
		long seed = ((CraftWorld)location.getWorld()).getHandle().A.g();
		Holder<SoundEffect> sound = Holder.a(SoundEffect.a(MinecraftKey.a(key)));
		PacketPlayOutNamedSoundEffect packet = new PacketPlayOutNamedSoundEffect(sound, net.minecraft.sounds.SoundCategory.valueOf(soundSource.name()), location.getX(), location.getY(), location.getZ(), volume, pitch, seed);
		// The value from h(x, y, z) is checked against radius squared, so the square root is never
		// taken.
		for (EntityPlayer player : ((CraftWorld)location.getWorld()).getHandle().z()) {
			if (player.h(location.getX(), location.getY(), location.getZ()) < (double)(radius * radius)) {
				player.f.b(packet);
			}
		}
	}
	@Override
	public void stopSound(String key, SoundCategory soundSource, Location location) {
		// Uses the same view-distance radius test as playSound, so a stop reaches the same set of
		// players a play would.
		int radius = location.getWorld().getViewDistance() * 16;
		PacketPlayOutStopSound packet = new PacketPlayOutStopSound(MinecraftKey.a(key), net.minecraft.sounds.SoundCategory.valueOf(soundSource.name()));
		for (EntityPlayer player : ((CraftWorld)location.getWorld()).getHandle().z()) {
			if (player.h(location.getX(), location.getY(), location.getZ()) < (double)(radius * radius)) {
				player.f.b(packet);
			}
		}
	}

	@Override
	public void playSoundRestart(String key, float volume, float pitch, SoundCategory soundSource, Location location) {
		int radius = location.getWorld().getViewDistance() * 16;
		long seed = ((CraftWorld)location.getWorld()).getHandle().A.g();
		Holder<SoundEffect> sound = Holder.a(SoundEffect.a(MinecraftKey.a(key)));
		// Both packets are built once and reused for every player in range.
		PacketPlayOutStopSound stopPacket = new PacketPlayOutStopSound(MinecraftKey.a(key), net.minecraft.sounds.SoundCategory.valueOf(soundSource.name()));
		PacketPlayOutNamedSoundEffect packet = new PacketPlayOutNamedSoundEffect(sound, net.minecraft.sounds.SoundCategory.valueOf(soundSource.name()), location.getX(), location.getY(), location.getZ(), volume, pitch, seed);
		for (EntityPlayer player : ((CraftWorld)location.getWorld()).getHandle().z()) {
			if (player.h(location.getX(), location.getY(), location.getZ()) < (double)(radius * radius)) {
				// The stop packet goes first so it ends any playing copy of the key before the new
				// one starts; reversing the order would stop the fresh sound too.
				player.f.b(stopPacket);
				player.f.b(packet);
			}
		}
	}

	@Override
	public void clearEquipment(PacketContainer packet) {
		// Pairs six slot constants with the same ItemStack constant and replaces the packet's
		// field at index 1 with this list.
		List<Pair<EnumItemSlot, ItemStack>> slots = new ArrayList<>();
		slots.add(new Pair<>(EnumItemSlot.f, ItemStack.l));
		slots.add(new Pair<>(EnumItemSlot.e, ItemStack.l));
		slots.add(new Pair<>(EnumItemSlot.d, ItemStack.l));
		slots.add(new Pair<>(EnumItemSlot.c, ItemStack.l));
		slots.add(new Pair<>(EnumItemSlot.a, ItemStack.l));
		slots.add(new Pair<>(EnumItemSlot.b, ItemStack.l));
		packet.getModifier().write(1, slots);
	}

	@Override
	public void transferPlayer(Player player, String host, int port) {
		CraftPlayer craftPlayer = (CraftPlayer)player;
		craftPlayer.getHandle().f.b(new ClientboundTransferPacket(host, port));
	}

	@Override
	public void setBlankFormat(PacketContainer packet) {
		// Writes into the second Optional-typed field of the packet.
		packet.getSpecificModifier(Optional.class).write(1, Optional.of(BlankFormat.a));
	}

	@Override
	public ItemDisplay spawnItemDisplay(Location location, Consumer<ItemDisplay> consumer) {
		// The consumer receives the Bukkit view before it is returned, so the caller can configure
		// the display first.
		Display.ItemDisplay itemDisplay = new Display.ItemDisplay(EntityTypes.as, ((CraftWorld)location.getWorld()).getHandle());
		consumer.accept((ItemDisplay)itemDisplay.getBukkitEntity());
		return (ItemDisplay)itemDisplay.getBukkitEntity();
	}

	@Override
	public void sendSpawnBundle(org.bukkit.entity.Entity entity, Player player) {
		net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity)entity).getHandle();
		Location location = entity.getLocation();

		// The spawn and the metadata are sent as one bundle, and the same int from ao() labels
		// both packets; the spawn carries zero velocity and a data value of 0.
		ClientboundBundlePacket bundlePacket = new ClientboundBundlePacket(
			List.of(
				new PacketPlayOutSpawnEntity(
					nmsEntity.ao(),
					nmsEntity.cG(),
					location.getX(),
					location.getY(),
					location.getZ(),
					entity.getLocation().getPitch(),
					entity.getLocation().getYaw(),
					EntityTypes.as,
					0,
					new Vec3D(0.0, 0.0, 0.0),
					0.0
				),
				new PacketPlayOutEntityMetadata(nmsEntity.ao(), nmsEntity.ar().packAll())
			)
		);
		((CraftPlayer)player).getHandle().f.b(bundlePacket);
	}

	@Override
	public void broadcastMetadata(org.bukkit.entity.Entity entity) {
		net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity)entity).getHandle();
		// packAll collects all data values, so the packet carries the full state rather than only
		// changed entries.
		PacketPlayOutEntityMetadata packetMetadata = new PacketPlayOutEntityMetadata(nmsEntity.ao(), nmsEntity.ar().packAll());

		for (EntityHuman player : nmsEntity.dV().z()) {
			// Only EntityPlayer instances in the world list get the packet; other EntityHuman
			// types are skipped.
			if (player instanceof EntityPlayer p) {
				p.f.b(packetMetadata);
			}
		}
	}

	@Override
	public void teleportEntity(org.bukkit.entity.Entity entity, Location location) {
		net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity)entity).getHandle();
		// The server-side entity is moved first, because the packet below reads its position and
		// rotation back from entity.getLocation().
		nmsEntity.b(new Vec3D(location.getX(), location.getY(), location.getZ()));
		nmsEntity.w(location.getYaw());
		// Yaw goes to both w and r, while pitch goes to x.
		nmsEntity.r(location.getYaw());
		nmsEntity.x(location.getPitch());

		// The teleport uses zero velocity and an empty relative set, so all coordinates are
		// absolute; the head-rotation packet travels in the same bundle.
		ClientboundBundlePacket packetOut = new ClientboundBundlePacket(
			List.of(
				new PacketPlayOutEntityTeleport(
					nmsEntity.ao(),
					new PositionMoveRotation(
						new Vec3D(entity.getLocation().getX(), entity.getLocation().getY(), entity.getLocation().getZ()),
						new Vec3D(0.0, 0.0, 0.0),
						entity.getLocation().getYaw(),
						entity.getLocation().getPitch()
					),
					Set.of(),
					false
				),
				new PacketPlayOutEntityHeadRotation(nmsEntity, MathHelper.g(entity.getLocation().getYaw()))
			)
		);

		for (EntityHuman player : nmsEntity.dV().z()) {
			if (player instanceof EntityPlayer p) {
				p.f.b(packetOut);
			}
		}
	}

	@Override
	public void sendEntityDestroy(org.bukkit.entity.Entity entity, Player player) {
		net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity)entity).getHandle();
		PacketPlayOutEntityDestroy packetOut = new PacketPlayOutEntityDestroy(new int[]{nmsEntity.ao()});
		((CraftPlayer)player).getHandle().f.b(packetOut);
	}

	@Override
	public void trackPacket(Object entity, Object packet) {
		// Throws ClassCastException if the arguments are not a server Entity and Packet.
		sendToTracker((Entity) entity, (Packet) packet);
	}

	@Override
	public Object destroyEntityPacketObject(int entityId) {
		return destroyEntityPacket(entityId);
	}

	@Override
	public void sendToPlayer(Player player, Object packet) {
		// Routes through sendToPipeline, so the packet is encoded by the pipeline.
		sendToPipeline(player, (Packet) packet);
	}

	@Override
	public void sendSerializedToPlayer(Player player, Object serialized) {
		// Routes through sendRaw, so the argument must already be a serialized
		// PacketDataSerializer.
		sendRaw(player, (PacketDataSerializer) serialized);
	}
}
