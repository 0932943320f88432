/*
 * Bridges Bukkit entities, players and worlds to the server's internal entity classes, mostly by
 * casting to the CraftBukkit wrappers and calling methods on their handles. Changes that clients
 * must see are pushed as packets, either built from server packet types and sent through
 * PacketSender or a player's connection, or built with ProtocolLib for head rotation. Loading the
 * class fills three shared static values: an equipment list pairing each slot with one empty item,
 * a reflectively found arrow method, and a map from entity type to MobCategory. Each instance
 * resolves the EntitySize field and a DataWatcherObject value by reflection. Many methods return
 * null or false when a lookup or type check fails.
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
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.IEntityAngerable;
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

public class NmsEntityAdapter2 implements EntityBridge {
	/**
	 * Shared by every pair in emptyEquipment, so hideEquipment sends this single instance for all
	 * slots.
	 */
	static ItemStack emptyItem = Items.a.m();
	// One empty item per equipment slot
	static List emptyEquipment = new ArrayList();
	/**
	 * Resolved once per adapter instance; if ReflectionUtil finds nothing this stays null and
	 * setDimensions throws instead of writing.
	 */
	Field dimensionsField = ReflectionUtil.findField(net.minecraft.world.entity.Entity.class, EntitySize.class);
	/**
	 * Filled in the static block; while it is null, getPickupItem returns null for every
	 * projectile.
	 */
	static Method pickupItemMethod;

	@Override
	public void setHeadRotation(org.bukkit.entity.Entity bukkitEntity, float rotation) {
		// Compares against the handle's current dP() value so an unchanged rotation sends nothing;
		// only a differing value is applied with v and then sent.
		if (((CraftEntity)bukkitEntity).getHandle().dP() != rotation) {
			((CraftEntity)bukkitEntity).getHandle().v(rotation);
			// Armor stands get the value set on the server but no head rotation packet from here.
			if (bukkitEntity.getType() != EntityType.ARMOR_STAND) {
				PacketContainer packet = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.ENTITY_HEAD_ROTATION);
				packet.getIntegers().write(0, bukkitEntity.getEntityId());
				// Packs degrees into one byte of 256 steps per turn: 90 gives 64, 180 gives 128,
				// and 270 gives 192, which the byte cast wraps to -64; 360 wraps to 0.
				packet.getBytes().write(0, (byte) (rotation * 256.0f / 360.0f));
				// Only players that ProtectionChecks reports within radius 25 of the entity's
				// location receive the packet.
				for (Player player : (List<Player>) ProtectionChecks.getNearbyPlayers(bukkitEntity.getLocation(), 25)) {
					PacketSender.sendProtocolPacket(player, packet);
				}
			}
		}
	}

	@Override
	public float getYaw(org.bukkit.entity.Entity entity) {
		return ((CraftEntity) entity).getHandle().cE();
	}

	@Override
	public float getHeadRotation(org.bukkit.entity.Entity entity) {
		if (entity instanceof LivingEntity) {
			// Living entities read the br field; all other entities fall back to dP().
			return ((CraftLivingEntity) entity).getHandle().br;
		}
		return ((CraftEntity) entity).getHandle().dP();
	}

	@Override
	public void setYaw(org.bukkit.entity.Entity bukkitEntity, float yaw) {
		((CraftEntity) bukkitEntity).getHandle().s(yaw);
	}

	@Override
	public void setNoGravity(org.bukkit.entity.Entity bukkitEntity, boolean noGravity) {
		((CraftEntity) bukkitEntity).getHandle().l(noGravity);
		// The gravity flag change reaches clients only through this metadata push.
		this.sendMetadata(bukkitEntity);
	}

	@Override
	public void sendMetadata(org.bukkit.entity.Entity bukkitEntity) {
		net.minecraft.world.entity.Entity entity = ((CraftEntity) bukkitEntity).getHandle();
		// Built from the handle's au().c() entries with ar() as the id, then sent twice: through
		// the chunk provider's a.a with the entity as source, and via
		// PacketSender.broadcastPacket.
		PacketPlayOutEntityMetadata metadataPacket = new PacketPlayOutEntityMetadata(entity.ar(), entity.au().c());
		((ChunkProviderServer) entity.ai().T()).a.a(entity, metadataPacket);
		PacketSender.getInstance().broadcastPacket(entity, metadataPacket);
	}

	@Override
	public void setStepHeight(org.bukkit.entity.Entity bukkitEntity, float value) {
		((CraftLivingEntity) bukkitEntity).getHandle().h(GenericAttributes.C).a((double) value);
	}

	/**
	 * Builds a box centred on the entity's x and z with its bottom at the entity's y; for example
	 * width 2, height 3, length 4 at (10, 64, 20) gives x 9 to 11, y 64 to 67, z 18 to 22.
	 */
	@Override
	public void setBoundingBoxSize(org.bukkit.entity.Entity bukkitEntity, double width, double height, double length) {
		((CraftEntity) bukkitEntity).getHandle().a(new AxisAlignedBB(bukkitEntity.getLocation().getX() - width / 2.0, bukkitEntity.getLocation().getY(),
				bukkitEntity.getLocation().getZ() - length / 2.0, bukkitEntity.getLocation().getX() + width / 2.0,
				bukkitEntity.getLocation().getY() + height, bukkitEntity.getLocation().getZ() + length / 2.0));
	}

	/**
	 * Parameters arrive as x1, x2, y1, y2, z1, z2 but AxisAlignedBB takes x1, y1, z1 then x2, y2,
	 * z2, so callers pass a pair per axis and the method reorders them.
	 */
	@Override
	public void setBoundingBox(org.bukkit.entity.Entity bukkitEntity, double x1, double x2, double y1, double y2, double z1, double z2) {
		((CraftEntity) bukkitEntity).getHandle().a(new AxisAlignedBB(x1, y1, z1, x2, y2, z2));
	}

	@Override
	public void teleport(org.bukkit.entity.Entity bukkitEntity, double x, double y, double z, float yaw, float pitch, boolean detachPrevious) {
		net.minecraft.world.entity.Entity entity = ((CraftEntity) bukkitEntity).getHandle();
		if (detachPrevious) {
			// The callback is swapped before the move and is not restored afterwards; the entity
			// keeps this callback.
			entity.a(EntityInLevelCallback.a);
		}
		// Position and angles are set through a, then r is called with the same yaw as well.
		entity.a(x, y, z, yaw, pitch);
		entity.r(yaw);
	}

	@Override
	public void setPosition(org.bukkit.entity.Entity bukkitEntity, double x, double y, double z) {
		((CraftEntity) bukkitEntity).getHandle().g(x, y, z);
	}

	/**
	 * Same callback swap as the detachPrevious branch of teleport, without moving the entity.
	 */
	@Override
	public void clearLevelCallback(org.bukkit.entity.Entity entity) {
		((CraftEntity) entity).getHandle().a(EntityInLevelCallback.a);
	}

	@Override
	public void setAware(Mob bukkitEntity, boolean aware) {
		((CraftMob) bukkitEntity).getHandle().aware = aware;
	}

	@Override
	public void setDimensions(org.bukkit.entity.Entity bukkitEntity, float width, float height) {
		if (this.dimensionsField == null) {
			throw new RuntimeException("Can't set entity dimensions");
		}
		net.minecraft.world.entity.Entity entity = ((CraftEntity) bukkitEntity).getHandle();
		// The new EntitySize keeps the handle's cW() value and derives attachments from the new
		// width and height; b(dv()) is called only after the field write.
		ReflectionUtil.setField(this.dimensionsField, entity, new EntitySize(width, height, entity.cW(), EntityAttachments.a(width, height), true));
		entity.b(entity.dv());
	}

	@Override
	public boolean isMob(org.bukkit.entity.Entity bukkitEntity) {
		// Checks the CraftBukkit wrapper class, not the Bukkit Mob interface.
		return bukkitEntity instanceof CraftMob;
	}

	@Override
	public void sendEntityDestroy(Player player, int entityId) {
		// Wraps the single id in a one-element array; sendEntitiesDestroy passes its varargs array
		// straight through, so a call with no ids sends an empty destroy packet.
		PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(new int[]{entityId});
		PacketSender.getInstance().sendPacket(player, packet);
	}

	@Override
	public void sendEntitiesDestroy(Player player, int... entityIds) {
		PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(entityIds);
		PacketSender.getInstance().sendPacket(player, packet);
	}

	@Override
	public org.bukkit.inventory.ItemStack getPickupItem(Projectile arrow) {
		// Null is returned in three cases: the reflective method was not found, the projectile is
		// not a CraftArrow, or the invocation fails after its stack trace is printed.
		if (NmsEntityAdapter2.pickupItemMethod == null) {
			return null;
		}
		if (arrow instanceof CraftArrow) {
			try {
				net.minecraft.world.entity.projectile.EntityArrow abstractArrow = (EntityTippedArrow) ((CraftArrow) arrow).getHandle();
				ItemStack nmsItem = (ItemStack) NmsEntityAdapter2.pickupItemMethod.invoke(abstractArrow);
				// asBukkitCopy means the caller gets a Bukkit copy rather than the server item
				// itself.
				return CraftItemStack.asBukkitCopy(nmsItem);
			} catch (IllegalAccessException | InvocationTargetException exception) {
				exception.printStackTrace();
				return null;
			}
		}
		return null;
	}

	@Override
	public void sendEntityEvent(org.bukkit.entity.Entity bukkitEntity, byte eventId) {
		net.minecraft.world.entity.Entity entity = ((CraftEntity) bukkitEntity).getHandle();
		// Hands the handle and event byte to ai().a; no packet is built in this class for it.
		entity.ai().a(entity, eventId);
	}

	@Override
	public int spawnShulker(Location location) {
		WorldServer world = ((CraftWorld) location.getWorld()).getHandle();
		// The shulker is described to clients by a spawn packet and a metadata packet, both built
		// from its own state after the setter calls below, so those settings show up in the
		// packets.
		EntityShulker shulker = new EntityShulker(EntityTypes.be, world);
		shulker.a_(location.getX(), location.getY(), location.getZ());
		shulker.l(true);
		shulker.g(true);
		shulker.n(true);
		shulker.i(Vec3D.c);
		shulker.k(true);
		PacketPlayOutSpawnEntity spawnPacket = new PacketPlayOutSpawnEntity(shulker.ar(), shulker.cK(), shulker.dw().a(),
				shulker.dw().b(), shulker.dw().c(), shulker.dR(), shulker.cE(),
				shulker.ap(), 0, shulker.dA(), shulker.cE());
		List<DataWatcher.c<?>> metadata = shulker.au().b();
		PacketPlayOutEntityMetadata metadataPacket = new PacketPlayOutEntityMetadata(shulker.ar(), metadata);
		for (EntityPlayer player : world.A()) {
			// Only players whose f(shulker) result is below 128 get the two packets, spawn before
			// metadata.
			if (player.f(shulker) < 128.0f) {
				player.g.b(spawnPacket);
				player.g.b(metadataPacket);
			}
		}
		// Returns the same ar() value used as the id in both packets, which fits the int id taken
		// by sendEntityDestroy.
		return shulker.ar();
	}

	@Override
	public void sendAttributes(Player player, LivingEntity livingEntity) {
		EntityLiving nmsEntity = ((CraftLivingEntity) livingEntity).getHandle();
		// The base of attribute t is set to 1.0 on the server entity itself before the packet is
		// built, so the change outlasts this packet; the packet carries fg().c() and goes to this
		// one player only.
		nmsEntity.h(GenericAttributes.t).a(1.0);
		PacketPlayOutUpdateAttributes packet = new PacketPlayOutUpdateAttributes(nmsEntity.ar(), nmsEntity.fg().c());
		PacketSender.getInstance().sendPacket(player, packet);
	}

	/**
	 * This is the first DataWatcherObject field declared on Entity, found by reflection. It is
	 * read and rewritten by both invisibility methods.
	 */
	DataWatcherObject sharedFlags = (DataWatcherObject) ReflectionUtil.getFieldValue(net.minecraft.world.entity.Entity.class, DataWatcherObject.class, 0);

	static {
		// Each slot is paired with the same emptyItem, giving hideEquipment one entry per
		// EnumItemSlot value.
		for (EnumItemSlot slot : EnumItemSlot.values()) {
			emptyEquipment.add(new Pair(slot, emptyItem));
		}
		// The lookup passes index 0; a null result is only logged, and getPickupItem then returns
		// null.
		pickupItemMethod = ReflectionUtil.findMethod(EntityArrow.class, ItemStack.class, 0);
		if (pickupItemMethod == null) {
			PluginLog.error("Failed to find AbstractArrow getPickupItem method.");
		}
		// categoryMap is declared further down without an initializer, so this assignment in the
		// static block is the value it keeps.
		categoryMap = new HashMap<>();
		BuiltInRegistries.f.forEach(nmsEntityType -> {
			EntityType entityType = CraftEntityType.minecraftToBukkit(nmsEntityType);
			// Each f() constant a through g maps to one MobCategory and any other constant falls
			// to MISC; if two registry entries convert to the same Bukkit type, the later put
			// wins.
			switch (nmsEntityType.f()) {
				case a:
					NmsEntityAdapter2.categoryMap.put(entityType, MobCategory.MONSTER);
					break;
				case b:
					NmsEntityAdapter2.categoryMap.put(entityType, MobCategory.CREATURE);
					break;
				case c:
					NmsEntityAdapter2.categoryMap.put(entityType, MobCategory.AMBIENT);
					break;
				case d:
					NmsEntityAdapter2.categoryMap.put(entityType, MobCategory.AXOLOTLS);
					break;
				case e:
					NmsEntityAdapter2.categoryMap.put(entityType, MobCategory.UNDERGROUND_WATER_CREATURE);
					break;
				case f:
					NmsEntityAdapter2.categoryMap.put(entityType, MobCategory.WATER_CREATURE);
					break;
				case g:
					NmsEntityAdapter2.categoryMap.put(entityType, MobCategory.WATER_AMBIENT);
					break;
				default:
					NmsEntityAdapter2.categoryMap.put(entityType, MobCategory.MISC);
					break;
			}
		});
	}

	@Override
	public void setInvisibleInPacket(PacketEvent event, boolean invisible) {
		PacketContainer packet = event.getPacket();
		org.bukkit.entity.Entity entity = packet
				.getEntityModifier(event.getPlayer().getWorld())
				.read(0);
		// Returns without change when the packet's entity cannot be resolved in the receiving
		// player's world.
		if (entity == null) return;
		LivingEntity livingEntity = (LivingEntity) entity;
		EntityLiving handle = ((CraftLivingEntity) livingEntity).getHandle();
		PacketPlayOutEntityMetadata metadata = (PacketPlayOutEntityMetadata) packet.getHandle();
		List<DataWatcher.c<?>> watchableObjects = metadata.e();
		// An empty metadata list is left alone rather than given a flags entry.
		if (watchableObjects.isEmpty()) {
			return;
		}
		// The new flags byte starts from the entity's current server value and only bit 5 changes,
		// so the other shared flags keep their real state.
		DataWatcher.c<Byte> byteToAdd = DataWatcher.c.a(sharedFlags, withFlagBit(invisible, (Byte) handle.au().a(sharedFlags), 5));
		for (int i = 0; i < watchableObjects.size(); ++i) {
			DataWatcher.c<?> dataWatcherObject = watchableObjects.get(i);
			// The entry whose a() is 0 is taken as the flags entry; only the first such entry is
			// replaced, then the method returns.
			if (dataWatcherObject.a() == 0) {
				try {
					// The packet's list may be unmodifiable; then a copy is edited and a new
					// packet of the same type replaces the one on the event.
					watchableObjects.set(i, byteToAdd);
				} catch (UnsupportedOperationException unsupportedOperationException) {
					List<DataWatcher.c<?>> editable = new ArrayList<>(metadata.e());
					editable.set(i, byteToAdd);
					event.setPacket(new PacketContainer(packet.getType(), new PacketPlayOutEntityMetadata(handle.ar(), editable)));
				}
				return;
			}
		}
		try {
			// No flags entry was found, so one is appended, again falling back to a copied list
			// and a replacement packet.
			watchableObjects.add(byteToAdd);
		} catch (UnsupportedOperationException unsupportedOperationException) {
			List<DataWatcher.c<?>> editable = new ArrayList<>(watchableObjects);
			editable.add(byteToAdd);
			event.setPacket(new PacketContainer(packet.getType(), new PacketPlayOutEntityMetadata(handle.ar(), editable)));
		}
	}

	@Override
	public void sendInvisible(LivingEntity livingEntity, boolean invisible) {
		EntityLiving handle = ((CraftLivingEntity) livingEntity).getHandle();
		// Sends only the flags entry with bit 5 set or cleared from the current server value; the
		// server-side flags are read but not changed.
		PacketPlayOutEntityMetadata metadataPacket = new PacketPlayOutEntityMetadata(handle.ar(), List.of(DataWatcher.c.a(
				sharedFlags, withFlagBit(invisible, (Byte) handle.au().a(sharedFlags), 5)
		)));
		PacketSender.getInstance().broadcastPacket(handle, metadataPacket);
	}

	/**
	 * Sets or clears one bit and keeps the rest: with flags 0x01 and index 5, enabling gives 0x21
	 * and disabling 0x21 gives 0x01; index 7 on 0 gives -128 after the byte cast.
	 */
	private byte withFlagBit(boolean enabled, byte flagsByte, int index) {
		if (enabled) return (byte) (flagsByte | 1 << index);
		return (byte) (flagsByte & ~(1 << index));
	}

	@Override
	public void hideEquipment(Player player) {
		EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
		// Every slot is sent as the shared empty item; the player's real equipment on the server
		// is untouched.
		PacketPlayOutEntityEquipment playerPacket = new PacketPlayOutEntityEquipment(player.getEntityId(), emptyEquipment);
		// Only this empty-equipment packet is marked. showEquipment sends the real items
		// unmarked.
		PacketSender.markPacket(playerPacket, true);
		// Sent through y().n().a.a with the player as source, then also through g.b; showEquipment
		// uses the same two calls.
		entityPlayer.y().n().a.a(entityPlayer, playerPacket);
		entityPlayer.g.b(playerPacket);
	}

	@Override
	public void showEquipment(Player player) {
		EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
		List<Pair<EnumItemSlot, ItemStack>> equipment = new ArrayList<>();
		for (EnumItemSlot slot : EnumItemSlot.values()) {
			// Reads each slot's item at call time, so the restored view shows what the player
			// holds now.
			ItemStack item = entityPlayer.a(slot);
			equipment.add(new Pair(slot, item));
		}
		PacketPlayOutEntityEquipment playerPacket = new PacketPlayOutEntityEquipment(player.getEntityId(), equipment);
		entityPlayer.y().n().a.a(entityPlayer, playerPacket);
		entityPlayer.g.b(playerPacket);
	}

	@Override
	public boolean matchesNbt(org.bukkit.entity.Entity bukkitEntity, NbtPredicate matcher) {
		EntityLiving entityLiving = ((CraftLivingEntity) bukkitEntity).getHandle();
		NBTTagCompound compound = new NBTTagCompound();
		// Writes the entity into a fresh compound through d with a wrapping TagValueOutput whose
		// problem reporter logs via LogUtils; the predicate is then tested on that snapshot, not
		// on live state.
		entityLiving.d(TagValueOutput.createWrappingGlobal(new ProblemReporter.j(LogUtils.getLogger()), compound));
		return SpawnerBlockHandler2.nbtMatchesPath(compound, matcher);
	}

	@Override
	public boolean isMeleeAttacker(org.bukkit.entity.Entity entity) {
		if (entity instanceof Mob mob) {
			LivingEntity target = mob.getTarget();
			// A mob with no target or a dead one never counts, whatever goals it has.
			if (target == null || target.isDead()) {
				return false;
			}
			EntityInsentient nmsEntity = ((CraftMob) entity).getHandle();
			// Scans the entries of ch.b(), unwrapping each with k(); melee, arrow and crossbow
			// attack goals all count, so ranged attackers return true too.
			return nmsEntity.ch.b().stream().anyMatch((goal) -> {
				PathfinderGoal handle = goal.k();
				return handle instanceof PathfinderGoalMeleeAttack ||
						handle instanceof PathfinderGoalArrowAttack ||
						handle instanceof PathfinderGoalCrossbowAttack;
			});
		}
		return false;
	}

	@Override
	public void setAttributeBase(LivingEntity livingEntity, NamespacedKey namespacedKey, double v) {
		// The key is converted through its string form; an attribute the entity lacks yields null
		// and nothing is set.
		AttributeInstance attribute = livingEntity.getAttribute(CraftAttribute.stringToBukkit(namespacedKey.toString()));
		if (attribute == null) return;
		attribute.setBaseValue(v);
	}

	@Override
	public Location getMoveTarget(LivingEntity livingEntity) {
		if (!(livingEntity instanceof CraftMob)) {
			return null;
		}
		final EntityInsentient handle = ((CraftMob) livingEntity).getHandle();
		// A P() position of exactly 0, 0, 0 is treated as no move target and gives null.
		if (handle.P().e() == 0.0 && handle.P().f() == 0.0 && handle.P().g() == 0.0) {
			return null;
		}
		// When e() is present and bO() holds, its bI() coordinates win over P(); in both cases yaw
		// and pitch are copied from the entity's current location.
		if (handle.e() != null && handle.e().bO()) {
			return new Location(livingEntity.getWorld(), handle.e().bI().d, handle.e().bI().e,
					handle.e().bI().f, livingEntity.getLocation().getYaw(), livingEntity.getLocation().getPitch());
		}
		return new Location(livingEntity.getWorld(), handle.P().e(), handle.P().f(), handle.P().g(),
				livingEntity.getLocation().getYaw(), livingEntity.getLocation().getPitch());
	}

	@Override
	public boolean isJumpingOrFalling(@UnknownNullability LivingEntity livingEntity) {
		// Null and non-CraftBukkit entities return false, since instanceof fails for them.
		if (!(livingEntity instanceof CraftLivingEntity)) return false;
		// True when bB is set, or when aK() is false and dA().e is below -0.08; for example -0.1
		// counts.
		EntityLiving entityLiving = ((CraftLivingEntity) livingEntity).getHandle();
		// The comparison is strict, so exactly -0.08 does not count as falling.
		return entityLiving.bB || (!entityLiving.aK() && entityLiving.dA().e < -0.08);
	}

	/**
	 * Filled only by the static block; the raw map holds EntityType keys and MobCategory values.
	 */
	static Map categoryMap;

	@Override
	public MobCategory getCategory(EntityType bukkit) {
		// Types absent from the map give null.
		return (MobCategory) NmsEntityAdapter2.categoryMap.getOrDefault(bukkit, null);
	}

	@Override
	public boolean isAngryAt(LivingEntity entity, LivingEntity toCheck) {
		Object angerable = ((CraftLivingEntity) entity).getHandle();
		// Entities whose handle is not IEntityAngerable are never angry; otherwise the target's
		// handle and its ai().getMinecraftWorld() are passed to a.
		if (angerable instanceof IEntityAngerable) {
			EntityLiving entityLiving = ((CraftLivingEntity) toCheck).getHandle();
			return ((IEntityAngerable) angerable).a(entityLiving, entityLiving.ai().getMinecraftWorld());
		} return false;
	}

	@Override
	public @Nullable org.bukkit.entity.Entity getEntityByUuid(@NotNull World world, UUID uuid) {
		// Non-CraftWorld worlds and unknown UUIDs both give null.
		if (!(world instanceof CraftWorld craftWorld)) return null;
		final net.minecraft.world.entity.Entity minecraftEntity = craftWorld.getHandle().b(uuid);
		if (minecraftEntity == null) return null;
		return minecraftEntity.getBukkitEntity();
	}

	@Override
	public @Nullable org.bukkit.entity.Entity getEntityById(@NotNull World world, int i) {
		if (!(world instanceof CraftWorld craftWorld)) return null;
		// Looks the number up through the world handle's a(int); a miss gives null.
		final net.minecraft.world.entity.Entity minecraftEntity = craftWorld.getHandle().a(i);
		if (minecraftEntity == null) return null;
		return minecraftEntity.getBukkitEntity();
	}
}
