/*
 * Connects plugin packet features to the server's internal network and entity classes. It writes
 * packets or pre-serialized buffers into a player's Netty channel, sends sound, metadata and
 * teleport packets to the players of a world, and converts incoming ProtocolLib packet handles
 * into plugin types. Private fields are reached through reflective handles that are looked up once
 * when the class loads. Each player's encoder context and pipeline are stored in contextCache and
 * pipelineCache the first time they are needed. The methods ending in Obj take untyped arguments,
 * cast them and hand them to the typed methods, so callers never touch server internals.
 */
package itemsadder.packet;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;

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
import org.bukkit.entity.Player;

/**
 * Implements PacketBridge for a CraftBukkit v1_21_R5 server. Every method casts Bukkit objects to
 * their Craft classes, so passing objects from another server implementation throws
 * ClassCastException.
 */
public class NmsPacketSender2 implements PacketBridge {

	/**
	 * Holds true only when ReflectionUtil.find locates a PlayerChunkMap.EntityTracker field on
	 * Entity. It is computed once at class load and decides whether sendTrackedPacket tries the
	 * tracked-entity route first.
	 */
	private static final boolean trackingSupported = ReflectionUtil.find(Entity.class, PlayerChunkMap.EntityTracker.class) != null;

	/**
	 * Reflective handle to the NetworkManager held by a packet listener. It is read with
	 * get(playerConnection) by the three channel methods, and each of them logs
	 * IllegalAccessException instead of throwing it.
	 */
	static Field connectionField = ReflectionUtil.find(ServerCommonPacketListenerImpl.class, NetworkManager.class);



	/**
	 * Skips disconnected players. Otherwise it resolves the "encoder" handler context once per
	 * player and caches it. If the reflective read fails, the error is logged, nothing is sent and
	 * nothing is cached, so the next call tries again.
	 */
	public void sendRaw(Player player, PacketDataSerializer packetBuffer) {
		PlayerConnection playerConnection = ((CraftPlayer) player).getHandle().g;
		if (playerConnection.isDisconnected()) {
			return;
		}
		ChannelHandlerContext ctx = (ChannelHandlerContext) contextCache.get(player);
		if (ctx == null) {
			try {
				ctx = ((NetworkManager) connectionField.get(playerConnection)).n.pipeline()
						.context("encoder");
				contextCache.put(player, ctx);
			} catch (IllegalAccessException e) {
				ConsoleLogger.error("Failed to read player connection field. Some features might not work correctly!",
						e);
			}
		}
		if (ctx != null) {
			if (Config.injectRaw) {
				PacketInjector.inject(ctx, packetBuffer);
			} else {
				// Writing through the encoder's own context starts the write at the handler before
				// the encoder, so a buffer that is already serialized is not encoded a second
				// time.
				ctx.writeAndFlush(packetBuffer);
			}
		}
	}

	@Override
	public void removePlayerHandlers(Player player) {
		// The interface's default cleanup runs before the disconnect check, so it still happens
		// for players whose connection has already closed.
		PacketBridge.super.removePlayerHandlers(player);

		PlayerConnection playerConnection = ((CraftPlayer) player).getHandle().g;
		if (playerConnection.isDisconnected()) {
			return;
		}

		try {
			NetworkManager conn = (NetworkManager) connectionField.get(playerConnection);

			List<String> handlerNames = conn.n.pipeline().names();
			// Every handler name in the pipeline is looked up again by name, and its context is
			// handed to PacketInjector.uninject.
			for (String name : handlerNames) {
				PacketInjector.uninject(conn.n.pipeline().context(name));
			}
		} catch (IllegalAccessException e) {
			ConsoleLogger.error("Failed to read player connection field. Some features might not work correctly!", e);
		}
	}

	/**
	 * Unlike sendRaw, this writes to the whole pipeline, starting at its tail, so the packet
	 * object goes through every outbound handler, the encoder included. The pipeline is cached per
	 * player after the first successful reflective read. A failed read is logged and retried on
	 * the next call.
	 */
	public void sendPacket(Player player, Packet packet) {
		final PlayerConnection playerConnection = ((CraftPlayer) player).getHandle().g;
		if (playerConnection.isDisconnected()) {
			return;
		}
		ChannelPipeline pipeline = null;

		if (!pipelineCache.containsKey(player)) {
			try {
				NetworkManager conn = (NetworkManager) connectionField.get(playerConnection);
				pipeline = conn.n.pipeline();
				pipelineCache.put(player, pipeline);
			} catch (IllegalAccessException e) {
				ConsoleLogger.error("Failed to read player connection field. Some features might not work correctly!",
						e);
			}
		} else {
			pipeline = (ChannelPipeline) pipelineCache.get(player);
		}
		if (pipeline != null) {
			pipeline.writeAndFlush(packet);
		}
	}

	public Packet createDestroyPacket(int id) {
		// Wraps the single id in a one-element array for the destroy packet.
		return new PacketPlayOutEntityDestroy(new int[] { id });
	}

	/**
	 * When tracking is supported and the entity has a tracked entity, the packet goes only to that
	 * tracker and the method returns. Otherwise it is handed to field a of the level's
	 * ChunkProviderServer. Only in that fallback path does a source that is an EntityPlayer with a
	 * live connection also receive the packet through its own connection.
	 */
	public void sendTrackedPacket(Entity source, Packet packet) {
		if (trackingSupported) {
			if (source.moonrise$getTrackedEntity() != null) {
				source.moonrise$getTrackedEntity().b(packet);
				return;
			}
		}
		((ChunkProviderServer) source.ai().T()).a.a(source,
				packet);
		if (source instanceof EntityPlayer) {
			if (!((EntityPlayer) source).g.isDisconnected()) {
				((EntityPlayer) source).g.b(packet);
			}
		}
	}

	/**
	 * Null when no Holder-typed field exists on the sound packet, in which case setSoundHolder
	 * does nothing.
	 */
	private static final Field holderField = ReflectionUtil.find(PacketPlayOutNamedSoundEffect.class, Holder.class);

	@Override
	public void setSoundHolder(Object packet, Object soundEvent) {
		if (holderField == null) {
			return;
		}
		// The sound object is wrapped with Holder.a before it is written, so callers pass a raw
		// sound such as the one returned by createSoundEffect.
		ReflectionUtil.set(holderField, packet, Holder.a(soundEvent));
	}

	@Override
	public Object createSoundEffect(String key) {
		return SoundEffect.a(MinecraftKey.a(key));
	}

	@Override
	public String getSoundKey(Object packet) {
		// Casts without checking, so passing any packet other than a named sound effect throws
		// ClassCastException. The returned key is the toString of the last accessor's result.
		return ((PacketPlayOutNamedSoundEffect) packet).b().a().a().toString();
	}

	@Override
	public EnumWrappers.PlayerDigType readDigType(PacketContainer container) {
		PacketPlayInBlockDig packet = (PacketPlayInBlockDig) container.getHandle();
		// The switch covers the seven constants a to g in order and has no default branch, so it
		// compiles only while that enum has exactly these constants.
		return switch (packet.f()) {
			case a ->  EnumWrappers.PlayerDigType.START_DESTROY_BLOCK;
			case b ->  EnumWrappers.PlayerDigType.ABORT_DESTROY_BLOCK;
			case c ->  EnumWrappers.PlayerDigType.STOP_DESTROY_BLOCK;
			case d ->  EnumWrappers.PlayerDigType.DROP_ALL_ITEMS;
			case e ->  EnumWrappers.PlayerDigType.DROP_ITEM;
			case f ->  EnumWrappers.PlayerDigType.RELEASE_USE_ITEM;
			case g ->  EnumWrappers.PlayerDigType.SWAP_HELD_ITEMS;
		};
	}

	@Override
	public VehicleInput readVehicleInput(PacketContainer container) {
		PacketPlayInSteerVehicle packet = (PacketPlayInSteerVehicle) container.getHandle();
		// Copies the seven values from packet.b() in accessor order a to g. That order must match
		// the parameter order of the VehicleInput constructor.
		return new VehicleInput(packet.b().a(), packet.b().b(),
				packet.b().c(), packet.b().d(),
				packet.b().e(), packet.b().f(),
				packet.b().g());
	}

	@Override
	public void playSound(String soundName, float volume, float pitch, SoundCategory category, Location location) {
		// The hearing radius is the world view distance times 16. With a view distance of 10 it is
		// 160, and players are compared against 160 * 160 = 25600, so the result of h is treated
		// as a squared distance.
		int soundDistance = location.getWorld().getViewDistance() * 16;
		// One seed is drawn per call, and every recipient gets the same packet with that seed.
		long seed = ((CraftWorld) location.getWorld()).getHandle().A.g();
		Holder sound = Holder.a(SoundEffect.a(MinecraftKey.a(soundName)));
		// The category is mapped by constant name, so a Bukkit constant without a server
		// counterpart of the same name makes valueOf throw IllegalArgumentException.
		PacketPlayOutNamedSoundEffect packet = new PacketPlayOutNamedSoundEffect(sound, net.minecraft.sounds.SoundCategory.valueOf(category.name()), location.getX(), location.getY(), location.getZ(), volume, pitch, seed);
		for(EntityPlayer player : ((CraftWorld) location.getWorld()).getHandle().A()){
			if(player.h(location.getX(), location.getY(), location.getZ()) < soundDistance * soundDistance){
				player.g.b(packet);
			}
		}
	}

	@Override
	public void stopSound(String soundName, SoundCategory category, Location location) {
		int soundDistance = location.getWorld().getViewDistance() * 16;
		// Uses the same squared-radius filter as playSound, but the stop packet needs no seed.
		PacketPlayOutStopSound packet = new PacketPlayOutStopSound(MinecraftKey.a(soundName), net.minecraft.sounds.SoundCategory.valueOf(category.name()));
		for(EntityPlayer player : ((CraftWorld) location.getWorld()).getHandle().A()){
			if(player.h(location.getX(), location.getY(), location.getZ()) < soundDistance * soundDistance){
				player.g.b(packet);
			}
		}
	}

	@Override
	public void restartSound(String soundName, float volume, float pitch, SoundCategory category, Location location) {
		int soundDistance = location.getWorld().getViewDistance() * 16;
		long seed = ((CraftWorld) location.getWorld()).getHandle().A.g();
		Holder sound = Holder.a(SoundEffect.a(MinecraftKey.a(soundName)));
		PacketPlayOutStopSound stop = new PacketPlayOutStopSound(MinecraftKey.a(soundName), net.minecraft.sounds.SoundCategory.valueOf(category.name()));
		PacketPlayOutNamedSoundEffect play = new PacketPlayOutNamedSoundEffect(sound, net.minecraft.sounds.SoundCategory.valueOf(category.name()), location.getX(), location.getY(), location.getZ(), volume, pitch, seed);
		// For each nearby player the stop packet is sent before the play packet, so the stop
		// cannot cut off the new playback.
		for(EntityPlayer player : ((CraftWorld) location.getWorld()).getHandle().A()){
			if(player.h(location.getX(), location.getY(), location.getZ()) < soundDistance * soundDistance){
				player.g.b(stop);
				player.g.b(play);
			}
		}
	}

	@Override
	public void writeEquipment(PacketContainer container) {
		// Builds six pairs, one for each slot constant, all holding ItemStack.l. The list replaces
		// the value at modifier index 1 of the container.
		List<com.mojang.datafixers.util.Pair<EnumItemSlot, ItemStack>> itemStacks = new ArrayList<>();
		itemStacks.add(new com.mojang.datafixers.util.Pair(EnumItemSlot.f, ItemStack.l));
		itemStacks.add(new com.mojang.datafixers.util.Pair(EnumItemSlot.e, ItemStack.l));
		itemStacks.add(new com.mojang.datafixers.util.Pair(EnumItemSlot.d, ItemStack.l));
		itemStacks.add(new com.mojang.datafixers.util.Pair(EnumItemSlot.c, ItemStack.l));
		itemStacks.add(new com.mojang.datafixers.util.Pair(EnumItemSlot.a, ItemStack.l));
		itemStacks.add(new com.mojang.datafixers.util.Pair(EnumItemSlot.b, ItemStack.l));
		container.getModifier().write(1, itemStacks);
	}

	@Override
	public void transferPlayer(Player player, String host, int port) {
		((CraftPlayer) player).getHandle().g.b(new ClientboundTransferPacket(host, port));
	}

	@Override
	public void writeBlankNumberFormat(PacketContainer container) {
		// Writes BlankFormat.a into the second Optional-typed field of the packet.
		container.getSpecificModifier(Optional.class).write(1, Optional.of(BlankFormat.a));
	}

	@Override
	public org.bukkit.entity.ItemDisplay spawnItemDisplay(Location location, Consumer<org.bukkit.entity.ItemDisplay> modify) {
		// Creates the display with entity type EntityTypes.at in the location's world. The code
		// here does not add it to the world. The caller's modify callback runs on the Bukkit view
		// before that view is returned.
		Display.ItemDisplay itemDisplay = new Display.ItemDisplay(EntityTypes.at, ((CraftWorld) location.getWorld()).getHandle());
		modify.accept((org.bukkit.entity.ItemDisplay) itemDisplay.getBukkitEntity());
		return (org.bukkit.entity.ItemDisplay) itemDisplay.getBukkitEntity();
	}

	@Override
	public void sendSpawnBundle(org.bukkit.entity.Entity entity, Player player) {
		// Bundles the spawn and the full metadata so the client handles them together. The spawn
		// always uses EntityTypes.at, data 0 and zero velocity whatever the real entity is. ar()
		// is the same id that sendDestroy uses.
		Entity nmsEntity = ((CraftEntity) entity).getHandle();
		Location location = entity.getLocation();
		ClientboundBundlePacket bundle = new ClientboundBundlePacket(List.of(
				new PacketPlayOutSpawnEntity(nmsEntity.ar(), nmsEntity.cK(), location.getX(), location.getY(), location.getZ(), entity.getLocation().getPitch(), entity.getLocation().getYaw(), EntityTypes.at, 0, new Vec3D(0, 0, 0), 0),
				new PacketPlayOutEntityMetadata(nmsEntity.ar(), nmsEntity.au().packAll())));
		((CraftPlayer) player).getHandle().g.b(bundle);
	}

	@Override
	public void sendMetadata(org.bukkit.entity.Entity entity) {
		Entity nmsEntity = ((CraftEntity) entity).getHandle();
		// Goes to every EntityPlayer in the entity's level, with no distance filter, unlike the
		// sound methods.
		PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata(nmsEntity.ar(), nmsEntity.au().packAll());
		for(EntityHuman human : nmsEntity.ai().A()) {
			if(human instanceof EntityPlayer ep) {
				ep.g.b(packet);
			}
		}
	}

	@Override
	public void teleportEntity(org.bukkit.entity.Entity entity, Location location) {
		Entity nmsEntity = ((CraftEntity) entity).getHandle();
		// The server-side position and angles are updated first. The bundle is then built from
		// entity.getLocation(), so it carries the position just set.
		nmsEntity.b(new Vec3D(location.getX(), location.getY(), location.getZ()));
		nmsEntity.v(location.getYaw());
		nmsEntity.r(location.getYaw());
		nmsEntity.w(location.getPitch());
		ClientboundBundlePacket bundle = new ClientboundBundlePacket(List.of(
				new PacketPlayOutEntityTeleport(nmsEntity.ar(), new PositionMoveRotation(new Vec3D(entity.getLocation().getX(), entity.getLocation().getY(), entity.getLocation().getZ()), new Vec3D(0, 0, 0), entity.getLocation().getYaw(), entity.getLocation().getPitch()), Set.of(), false),
				new PacketPlayOutEntityHeadRotation(nmsEntity, MathHelper.g(entity.getLocation().getYaw()))));
		// The teleport and head-rotation bundle goes to every EntityPlayer in the level.
		for(EntityHuman human : nmsEntity.ai().A()) {
			if(human instanceof EntityPlayer ep) {
				ep.g.b(bundle);
			}
		}
	}

	@Override
	public void sendDestroy(org.bukkit.entity.Entity entity, Player player) {
		Entity nmsEntity = ((CraftEntity) entity).getHandle();
		// Only the given player receives the destroy packet. The entity itself is left untouched.
		PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(nmsEntity.ar());
		((CraftPlayer) player).getHandle().g.b(packet);
	}

	@Override
	public void sendEntityPacket(Object entity, Object packet) {
		// Casts the untyped arguments and hands them to sendTrackedPacket. Wrong types throw
		// ClassCastException.
		sendTrackedPacket((Entity) entity, (Packet) packet);
	}

	@Override
	public Object createDestroyPacketObj(int id) {
		return createDestroyPacket(id);
	}

	@Override
	public void sendPacketObj(Player player, Object packet) {
		sendPacket(player, (Packet) packet);
	}

	@Override
	public void sendSerializedObj(Player player, Object serialized) {
		sendRaw(player, (PacketDataSerializer) serialized);
	}
}
