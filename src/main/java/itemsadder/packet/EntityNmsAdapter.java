/*
 * Implements EntityAdapter by casting Bukkit entities, worlds and players to their Craft wrappers
 * and working on the getHandle() objects. Methods either change those objects directly or build
 * protocol packets and hand them to PacketSender, ProtocolLibrary or a player connection for
 * chosen clients. Reflection results (the EntitySize field, the arrow pickup-item method and the
 * entity flags key) and the entity-kind map are resolved once, at construction or class load, and
 * reused by later calls. Methods that cast without an instanceof check throw ClassCastException
 * for entities not backed by those Craft classes.
 */
package itemsadder.packet;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.protocol.game.PacketPlayOutUpdateAttributes;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherObject;
import net.minecraft.server.level.ChunkProviderServer;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.level.WorldServer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityAttachments;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.EntitySize;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.IEntityAngerable;
import net.minecraft.world.entity.ai.attributes.AttributeModifiable;
import net.minecraft.world.entity.ai.attributes.GenericAttributes;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.entity.ai.goal.PathfinderGoalArrowAttack;
import net.minecraft.world.entity.ai.goal.PathfinderGoalCrossbowAttack;
import net.minecraft.world.entity.ai.goal.PathfinderGoalMeleeAttack;
import net.minecraft.world.entity.monster.EntityShulker;
import net.minecraft.world.entity.projectile.EntityArrow;
import net.minecraft.world.entity.projectile.EntityTippedArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AxisAlignedBB;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R5.attribute.CraftAttribute;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftArrow;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntityType;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftMob;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

public class EntityNmsAdapter implements EntityAdapter {
	/**
	 * Skips all work when dP() already equals yaw, so repeating a value sends nothing. Otherwise
	 * v(yaw) runs and, for every type except armor stands, a head-rotation packet follows.
	 */
	@Override
	public void setHeadRotation(org.bukkit.entity.Entity entity, float yaw) {
		Entity nmsEntity = ((CraftEntity)entity).getHandle();
		if (nmsEntity.dP() == yaw) return;
		nmsEntity.v(yaw);
		if(entity.getType() != EntityType.ARMOR_STAND) {
			PacketContainer packet = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.ENTITY_HEAD_ROTATION);
			packet.getIntegers().write(0, entity.getEntityId());
			// Degrees are scaled to 256 steps per turn and narrowed to a byte. For example, 90
			// becomes 64, 270 becomes 192 and is stored as -64, and 360 becomes 256 and wraps to
			// 0.
			packet.getBytes().write(0, (byte) ((int) ((yaw * 256.0F) / 360.0F)));
			Location loc = entity.getLocation();
			// Recipients are the players ProtectionChecks.getNearbyPlayers returns for the
			// entity's location and 25.
			for(Player p : ProtectionChecks.getNearbyPlayers(loc, 25))
				PacketSender.sendProtocolPacket(p, packet);
		}
	}

	@Override
	public float getYaw(org.bukkit.entity.Entity entity) {
		Entity nmsEntity = ((CraftEntity)entity).getHandle();
		return nmsEntity.cE();
	}
	@Override
	public float getHeadRotation(org.bukkit.entity.Entity entity) {

		if(entity instanceof LivingEntity) {
			EntityLiving nmsEntity = ((CraftLivingEntity)entity).getHandle();
			return nmsEntity.br;
		}
		net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity)entity).getHandle();
		return nmsEntity.dP();
	}

	@Override
	public void setYaw(org.bukkit.entity.Entity entity, float yaw) {
		((CraftEntity)entity).getHandle().s(yaw);
	}

	@Override
	public void setNoGravity(org.bukkit.entity.Entity entity, boolean noGravity) {
		((CraftEntity)entity).getHandle().l(noGravity);
		sendMetadata(entity);
	}

	@Override
	public void sendMetadata(org.bukkit.entity.Entity entity) {
		net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity)entity).getHandle();
		// The packet carries the id from ar() and the entries from au().c(). The same packet
		// object then goes both to the chunk provider's a.a(...) and to
		// PacketSender.broadcastPacket.
		PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata(nmsEntity.ar(), nmsEntity.au().c());
		((ChunkProviderServer) nmsEntity.ai().T()).a.a(nmsEntity, packet);
		PacketSender.getInstance().broadcastPacket(nmsEntity, packet);
	}

	@Override
	public void setStepHeight(org.bukkit.entity.Entity entity, float value) {
		((CraftLivingEntity)entity).getHandle().h(GenericAttributes.C).a(value);
	}

	/**
	 * The box is centred on the location in X and Z and starts at its Y. At (10, 64, 10) with
	 * width 2, height 3 and length 1, it spans (9, 64, 9.5) to (11, 67, 10.5).
	 */
	@Override
	public void setBoundingBoxSize(org.bukkit.entity.Entity entity, double width, double height, double length) {
		((CraftEntity)entity).getHandle().a(new AxisAlignedBB(
				entity.getLocation().getX()-width/2,
				entity.getLocation().getY(),
				entity.getLocation().getZ()-length/2,
				entity.getLocation().getX()+width/2,
				entity.getLocation().getY()+height,
				entity.getLocation().getZ()+length/2));
	}

	/**
	 * Parameters arrive as min/max pairs per axis and are reordered into the constructor's min
	 * corner, then max corner.
	 */
	@Override
	public void setBoundingBox(org.bukkit.entity.Entity entity, double minX, double maxX, double minY, double maxY, double minZ, double maxZ) {
		((CraftEntity)entity).getHandle().a(new AxisAlignedBB(minX, minY, minZ, maxX, maxY, maxZ));
	}

	@Override
	public void teleport(org.bukkit.entity.Entity entity, double x, double y, double z, float yaw, float pitch, boolean detachPrevious) {
		net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity)entity).getHandle();
		// With detachPrevious, the level callback is swapped for EntityInLevelCallback.a before
		// moving, the same step clearLevelCallback performs.
		if(detachPrevious) nmsEntity.a(EntityInLevelCallback.a);
		nmsEntity.a(x, y, z, yaw, pitch);
		nmsEntity.r(yaw);
	}

	@Override
	public void moveTo(org.bukkit.entity.Entity entity, double x, double y, double z) {
		((CraftEntity)entity).getHandle().g(x, y, z);
	}

	@Override
	public void clearLevelCallback(org.bukkit.entity.Entity entity) {
		((CraftEntity)entity).getHandle().a(EntityInLevelCallback.a);
	}

	@Override
	public void setAware(Mob entity, boolean aware) {
		((CraftMob)entity).getHandle().aware = aware;
	}

	/**
	 * Found once per adapter by its EntitySize type on the entity class. When it is null,
	 * setDimensions throws instead of changing anything.
	 */
	Field dimensionsField = ReflectionUtil.findField(net.minecraft.world.entity.Entity.class, EntitySize.class);

	@Override
	public void setDimensions(org.bukkit.entity.Entity entity, float width, float height) {
		if(dimensionsField != null) {
			net.minecraft.world.entity.Entity mcEntity = ((CraftEntity)entity).getHandle();
			// A new EntitySize replaces the old one wholesale. It keeps only the value from cW()
			// and builds its attachments from the new width and height.
			ReflectionUtil.setFieldValue(dimensionsField, mcEntity, new EntitySize(width, height, mcEntity.cW(),
					EntityAttachments.a(width, height), true));
			mcEntity.b(mcEntity.dv());
		}
		else throw new RuntimeException("Can't set entity dimensions");
	}

	@Override
	public boolean isMob(org.bukkit.entity.Entity entity) {
		// Tests the Craft class, so a mob whose wrapper is not a CraftMob counts as not a mob.
		return entity instanceof CraftMob;
	}

	@Override
	public void destroyEntity(Player owner, int entityId) {
		// Sends the destroy packet to owner only. No other client is told, and no server entity is
		// touched here.
		PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(entityId);
		PacketSender.getInstance().sendPacket(owner, packet);
	}

	@Override
	public void destroyEntities(Player owner, int... entityIds) {
		// All ids go into one packet. With no ids, an empty destroy packet is still sent.
		PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(entityIds);
		PacketSender.getInstance().sendPacket(owner, packet);
	}

	/**
	 * Found by return type at class load. If it is null, getProjectileItem returns null for every
	 * call.
	 */
	static Method pickupItemMethod = ReflectionUtil.findMethod(EntityArrow.class, ItemStack.class, 0);

	static {
		if(pickupItemMethod == null) {
			// Logged once when the class loads; every later getProjectileItem call then returns
			// null.
			PluginLog.error("Failed to find AbstractArrow getPickupItem method.");
		}
	}

	@Override
	public org.bukkit.inventory.ItemStack getProjectileItem(org.bukkit.entity.Projectile proj) {
		if(pickupItemMethod == null) {
			return null;
		}
		// Only arrows backed by CraftArrow are handled; any other projectile gets null.
		if(proj instanceof CraftArrow) {
			try {
				CraftArrow arrow = (CraftArrow) proj;
				EntityTippedArrow nmsArrow = arrow.getHandle();
				// Invoked with no arguments on the internal arrow. A reflection failure prints its
				// stack trace and yields null rather than throwing.
				ItemStack stack = (ItemStack)pickupItemMethod.invoke(nmsArrow);
				return CraftItemStack.asBukkitCopy(stack);
			} catch (IllegalAccessException | InvocationTargetException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	@Override
	public void broadcastEntityStatus(org.bukkit.entity.Entity entity, byte value) {
		net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity) entity).getHandle();
		nmsEntity.ai().a(nmsEntity, value);
	}
	
	@Override
	public int spawnFakeShulker(Location loc) {
		WorldServer world;
		world = ((CraftWorld) loc.getWorld()).getHandle();
		// The entity is built only to fill the packets below. The returned id can be passed to
		// destroyEntity to send a destroy packet for it.
		EntityShulker entityShulker = new EntityShulker(EntityTypes.be, world);
		// These calls run before the packets are built, so their effects are read into the spawn
		// and metadata packets below. The shulker itself is never added to the world here.
		entityShulker.a_(loc.getX(), loc.getY(), loc.getZ());
		entityShulker.l(true);
		entityShulker.g(true);
		entityShulker.n(true);
		entityShulker.i(Vec3D.c_2);
		entityShulker.k(true);
		PacketPlayOutSpawnEntity packetEntityShulker = new PacketPlayOutSpawnEntity(entityShulker.ar(),
				entityShulker.cK(), entityShulker.dw().a(),
				entityShulker.dw().b(), entityShulker.dw().c(), entityShulker.dR(),
				entityShulker.cE(), entityShulker.ap(), 0,
				entityShulker.dA(), entityShulker.cE());
		List<DataWatcher.c<?>> dataWatcherList = entityShulker.au().b();

		PacketPlayOutEntityMetadata metadataShulker = new PacketPlayOutEntityMetadata(entityShulker.ar(), dataWatcherList);

		// Only players for whom f(entityShulker) is below 128 get the packets, with the spawn
		// packet sent before the metadata.
		for (EntityPlayer player : world.A()) {
			if (player.f(entityShulker) < 128) {
				player.g.b(packetEntityShulker);
				player.g.b(metadataShulker);
			}
		}
		return entityShulker.ar();
	}

	@Override
	public void resetScale(Player player, LivingEntity bukkitEntity) {
		EntityLiving nmsEntity = ((CraftLivingEntity)bukkitEntity).getHandle();

		AttributeModifiable att = nmsEntity.h(GenericAttributes.t);
		// The base value changes on the server entity, but the attribute packet built from
		// fg().c() is sent to player alone.
		att.a(1.0);

		PacketPlayOutUpdateAttributes packet = new PacketPlayOutUpdateAttributes(nmsEntity.ar(),
				nmsEntity.fg().c());
		PacketSender.getInstance().sendPacket(player, packet);
	}

	/**
	 * The first static DataWatcherObject field declared on the entity class. Both invisibility
	 * methods use it as the key of the byte they rewrite.
	 */
	DataWatcherObject flagsObject = (DataWatcherObject) ReflectionUtil.getStaticFieldValue(net.minecraft.world.entity.Entity.class, DataWatcherObject.class, 0);

	@Override
	public void setInvisibleInPacket(PacketEvent event, boolean invisible) {
		PacketContainer packet = event.getPacket();
		org.bukkit.entity.Entity bukkitEntity = packet.getEntityModifier(event.getPlayer().getWorld()).read(0);
		// Packets whose entity cannot be resolved in the receiving player's world pass through
		// unchanged.
		if (bukkitEntity == null) return;
		EntityLiving nmsEntity = ((CraftLivingEntity)bukkitEntity).getHandle();
		PacketPlayOutEntityMetadata nmsPacket = (PacketPlayOutEntityMetadata)packet.getHandle();
		List<DataWatcher.c<?>> list = nmsPacket.e();
		// An empty entry list is left as it is, so no flags entry is ever added to it.
		if (list.isEmpty()) return;
		// The new byte starts from the entity's current server-side value for flagsObject, not
		// from the packet's own entry. Only bit 5 is set or cleared.
		DataWatcher.c<?> flagItem = DataWatcher.c.a(flagsObject, (byte) withBit(invisible, (byte) nmsEntity.au().a(flagsObject), 5));
		// replace the entry with index 0, or append it if the packet has none; an immutable list
		// is copied and the event gets a packet holding the copy
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).a() == 0) {
				try {
					list.set(i, flagItem);
				} catch (UnsupportedOperationException ex) {
					// Copies from nmsPacket.e() again; the replacement packet keeps the id from
					// ar() and holds the edited list.
					List<DataWatcher.c<?>> mutableList = new ArrayList<>(nmsPacket.e());
					mutableList.set(i, flagItem);
					event.setPacket(new PacketContainer(packet.getType(), new PacketPlayOutEntityMetadata(nmsEntity.ar(), mutableList)));
				}
				// Returns after the first matching entry, so at most one entry is replaced.
				return;
			}
		}
		try {
			list.add(flagItem);
		} catch (UnsupportedOperationException ex) {
			List<DataWatcher.c<?>> mutableList = new ArrayList<>(list);
			mutableList.add(flagItem);
			event.setPacket(new PacketContainer(packet.getType(), new PacketPlayOutEntityMetadata(nmsEntity.ar(), mutableList)));
		}
	}

	@Override
	public void sendInvisible(LivingEntity livingEntity, boolean invisible) {
		EntityLiving nmsEntity = ((CraftLivingEntity)livingEntity).getHandle();
		// Unlike setInvisibleInPacket, this packet holds only the flags entry and is broadcast
		// through PacketSender for the entity.
		PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata(nmsEntity.ar(),
				List.of(
						DataWatcher.c.a(
								flagsObject,
								(byte) withBit(
										invisible,
										(byte) nmsEntity.au().a(flagsObject),
										5))));
		PacketSender.getInstance().broadcastPacket(nmsEntity, packet);
	}

	/**
	 * Sets or clears one bit and keeps the rest. With bit 5, current 3 turned on gives 35 (3 |
	 * 32), 35 turned off gives 3, and clearing a bit that is already clear leaves the byte as it
	 * was.
	 */
	private byte withBit(boolean on, byte current, int bit) {
		if (on) return (byte) (current | (1 << bit));
		else return (byte) (current & ~(1 << bit));
	}

	/**
	 * One stack built once from Items.a and shared by every pair in clearedEquipment.
	 */
	static net.minecraft.world.item.ItemStack placeholderItem = Items.a.m();
	/**
	 * Filled at class load with one pair per EnumItemSlot, then reused unchanged by every
	 * hideEquipment call.
	 */
	static List<Pair<net.minecraft.world.entity.EnumItemSlot, net.minecraft.world.item.ItemStack>> clearedEquipment = new ArrayList<>();

	static {
		for(net.minecraft.world.entity.EnumItemSlot slot : net.minecraft.world.entity.EnumItemSlot.values())
			clearedEquipment.add(new Pair<>(slot, placeholderItem));
	}

	@Override
	public void hideEquipment(Player receiver) {
		EntityPlayer nmsPlayer = ((CraftPlayer)receiver).getHandle();
		// Every slot is listed with the shared placeholder, under the player's own entity id.
		PacketPlayOutEntityEquipment equipmentPacket = new PacketPlayOutEntityEquipment(
				receiver.getEntityId(),
				clearedEquipment
		);
		// Only this packet is marked. The packet in showEquipment is not.
		PacketSender.markPacket(equipmentPacket, true);
		nmsPlayer.y().n().a.a(nmsPlayer, equipmentPacket); // Send to other players
		nmsPlayer.g.b(equipmentPacket); // Send to self
	}

	@Override
	public void showEquipment(Player receiver) {
		EntityPlayer nmsPlayer = ((CraftPlayer)receiver).getHandle();
		List<Pair<net.minecraft.world.entity.EnumItemSlot, net.minecraft.world.item.ItemStack>> currentEquipment = new ArrayList<>();
		// Reads each slot's current item from the server player, so the packet covers every slot
		// that hideEquipment overwrote.
		for(net.minecraft.world.entity.EnumItemSlot slot : net.minecraft.world.entity.EnumItemSlot.values()) {
			net.minecraft.world.item.ItemStack item = nmsPlayer.a(slot);
			currentEquipment.add(new Pair<>(slot, item));
		}
		PacketPlayOutEntityEquipment equipmentPacket = new PacketPlayOutEntityEquipment(
				receiver.getEntityId(),
				currentEquipment
		);
		nmsPlayer.y().n().a.a(nmsPlayer, equipmentPacket); // Send to other players
		nmsPlayer.g.b(equipmentPacket); // Send to self
	}

	@Override
	public boolean matches(org.bukkit.entity.Entity entity, NbtMatchRule rule) {
		EntityLiving nmsEntity = ((CraftLivingEntity) entity).getHandle();
		NBTTagCompound tag = new NBTTagCompound();
		// Each call writes the whole entity into a fresh tag through d(...), with problems
		// reported to the logger. SpawnerBlockHandler.matchesNbtValue then decides the result.
		nmsEntity.d(TagValueOutput.createWrappingGlobal(new ProblemReporter.j(LogUtils.getLogger()), tag));
		return SpawnerBlockHandler.matchesNbtValue(tag, rule);
	}

	@Override
	public boolean isAttacking(org.bukkit.entity.Entity entity) {
		if(entity instanceof Mob) {
			LivingEntity target = ((Mob)entity).getTarget();
			// No target, or a dead one, gives false before any goal is looked at.
			if(target == null || target.isDead()) return false;
			EntityInsentient nmsEntity = ((CraftMob)entity).getHandle();
			// True when any entry of ch.b() holds, via k(), a melee, arrow or crossbow attack
			// goal.
			return nmsEntity.ch.b().stream().anyMatch((goal) -> {
				PathfinderGoal theGoal = goal.k();
				return theGoal instanceof PathfinderGoalMeleeAttack
						|| theGoal instanceof PathfinderGoalArrowAttack
						|| theGoal instanceof PathfinderGoalCrossbowAttack;
			});
		}
		return false;
	}

	@Override
	public void setAttributeBase(LivingEntity entity, NamespacedKey attributeName, double value) {
		// The key is turned into its string form and mapped through CraftAttribute.stringToBukkit.
		// An entity without that attribute is left unchanged.
		AttributeInstance att =  entity.getAttribute(CraftAttribute.stringToBukkit(attributeName.toString()));
		if(att == null) return;
		att.setBaseValue(value);
	}

	@Override
	public Location getMoveTarget(LivingEntity livingEntity) {
		if(!(livingEntity instanceof CraftMob)) return null;
		EntityInsentient handle = ((CraftMob) livingEntity).getHandle();

		// Returns null unless at least one of P().e(), f() or g() is non-zero, so values of
		// exactly 0, 0, 0 give null.
		if(handle.P().e() != 0 || handle.P().f() != 0 || handle.P().g() != 0) {
			// When e() is present and e().bO() is true, the coordinates come from e().bI()
			// instead. Either way, yaw and pitch are copied from the entity's current location.
			if(handle.e() != null && handle.e().bO()) {

				Vec3D targetPos = handle.e().bI();
				return new Location(livingEntity.getWorld(), targetPos.d, targetPos.e, targetPos.f, livingEntity.getLocation().getYaw(), livingEntity.getLocation().getPitch());
			} else {
				return new Location(livingEntity.getWorld(), handle.P().e(), handle.P().f(), handle.P().g(), livingEntity.getLocation().getYaw(), livingEntity.getLocation().getPitch());
			}
		}
		return null;
	}

	@Override
	public boolean isJumpingOrFalling(@UnknownNullability LivingEntity livingEntity) {
		// Null and non-Craft entities fail the instanceof test and give false.
		if(!(livingEntity instanceof CraftLivingEntity)) return false;
		EntityLiving handle = ((CraftLivingEntity) livingEntity).getHandle();
		// True when bB is set, or when aK() is false and dA().e is below -0.08. For example, -0.1
		// passes and -0.05 does not.
		return handle.bB || (!handle.aK() && handle.dA().e < (-0.08));
	}

	private static Map<org.bukkit.entity.EntityType, EntityKind> categoryByType;

	static {
		categoryByType = new HashMap<>();
		// Every entry of BuiltInRegistries.f is keyed by its Bukkit type. The constants a to g of
		// parent.f() pick a kind, and anything else becomes MISC. When two entries map to one
		// Bukkit type, the later one wins.
		BuiltInRegistries.f.forEach(parent -> {
			org.bukkit.entity.EntityType type = CraftEntityType.minecraftToBukkit(parent);
			switch (parent.f()) {
				case a: categoryByType.put(type, EntityKind.MONSTER); break;
				case b: categoryByType.put(type, EntityKind.CREATURE); break;
				case c: categoryByType.put(type, EntityKind.AMBIENT); break;
				case d: categoryByType.put(type, EntityKind.AXOLOTLS); break;
				case e: categoryByType.put(type, EntityKind.UNDERGROUND_WATER_CREATURE); break;
				case f: categoryByType.put(type, EntityKind.WATER_CREATURE); break;
				case g: categoryByType.put(type, EntityKind.WATER_AMBIENT); break;
				default: categoryByType.put(type, EntityKind.MISC); break;
			}
		});

	}

	@Override
	public EntityKind getEntityKind(org.bukkit.entity.EntityType entityType) {
		// Types absent from the map give null, since the default passed is null.
		return categoryByType.getOrDefault(entityType, null);
	}

	@Override
	public boolean isAngryAt(LivingEntity livingEntity, LivingEntity target) {
		// Only handles implementing IEntityAngerable can answer true. The target must still be a
		// CraftLivingEntity, and its own world is passed along.
		if(((CraftLivingEntity) livingEntity).getHandle() instanceof IEntityAngerable){
			IEntityAngerable handle = (IEntityAngerable) ((CraftLivingEntity) livingEntity).getHandle();
			EntityLiving targetHandle = ((CraftLivingEntity) target).getHandle();
			return handle.a(targetHandle, targetHandle.ai().getMinecraftWorld());
		}
		return false;
	}

	@Override
	public @Nullable org.bukkit.entity.Entity findEntity(@NotNull World world, UUID uuid) {
		// Worlds not backed by CraftWorld, and UUIDs that b(uuid) does not find, give null.
		if(world instanceof CraftWorld){
			CraftWorld craftWorld = (CraftWorld) world;
			net.minecraft.world.entity.Entity targetEntity = craftWorld.getHandle().b(uuid);
			if(targetEntity == null) return null;
			return targetEntity.getBukkitEntity();
		}
		return null;
	}

	@Override
	public @Nullable org.bukkit.entity.Entity findEntityById(@NotNull World world, int id) {
		if(world instanceof CraftWorld){
			CraftWorld craftWorld = (CraftWorld) world;
			// Follows the same pattern as findEntity, looking up by numeric id through a(id).
			net.minecraft.world.entity.Entity targetEntity = craftWorld.getHandle().a(id);
			if(targetEntity == null) return null;
			return targetEntity.getBukkitEntity();
		}
		return null;
	}
}
