/*
 * Bridges Bukkit entities to the server's internal entity classes, implementing EntityBridge by
 * casting each Bukkit object to its CraftBukkit wrapper and calling the handle directly. Visual
 * changes reach clients as packets: some are built with ProtocolLibrary, others are constructed
 * from internal packet classes and handed to PacketSender, the world's chunk provider or a
 * player's field f. Reflection supplies the entity size field, the flags accessor and the arrow
 * pickup-item method. The static block fills the shared empty-equipment list and the
 * type-to-category map once at class load. Many methods cast without checks, so a non-CraftBukkit
 * argument throws ClassCastException.
 */
package itemsadder.packet;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;
import com.mojang.datafixers.util.Pair;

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
import net.minecraft.world.phys.AxisAlignedBB;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.craftbukkit.v1_21_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R4.attribute.CraftAttribute;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftArrow;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftEntityType;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftMob;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R4.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

public class NmsEntityAdapter implements EntityBridge {

	static ItemStack emptyStack = Items.a.m();
	/**
	 * Raw list with one Pair of slot and emptyStack per EnumItemSlot, filled in the static block
	 * and sent unchanged by every sendEquipment call. emptyStack is declared above the static
	 * block, so it is already set when the pairs are built.
	 */
	static List emptyEquipment = new ArrayList();
	/**
	 * Found by field type alone; if the lookup yields null, setEntityDimensions throws instead of
	 * writing.
	 */
	Field dimensionsField = ReflectionUtil.findField(Entity.class, EntitySize.class);
	/**
	 * Resolved once in the static block; when null, getArrowItem returns null for every arrow.
	 */
	static Method pickupItemMethod;

	@Override
	public void setHeadRotation(org.bukkit.entity.Entity entity, float yaw) {
		// Returns early when the value already equals yaw, so no packet is sent for an unchanged
		// yaw.
		if (((CraftEntity) entity).getHandle().dL() == yaw)
			return;
		((CraftEntity) entity).getHandle().w(yaw);
		// Armor stands only get the server-side update; every other type also gets a head-rotation
		// packet.
		if (entity.getType() != EntityType.ARMOR_STAND) {
			PacketContainer packet = ProtocolLibrary.getProtocolManager()
					.createPacket(PacketType.Play.Server.ENTITY_HEAD_ROTATION);
			packet.getIntegers().write(0, entity.getEntityId());
			// Maps degrees onto a 256-step byte: 90 gives 64, and 270 gives 192, which the cast
			// stores as -64.
			packet.getBytes().write(0, (byte) (yaw * 256.0f / 360.0f)); // head yaw
			// Only players that PlayerFinder returns for a radius of 25 around the entity receive
			// the packet.
			List<Player> players = PlayerFinder.getNearbyPlayers(entity.getLocation(), 25);
			for (Player player : players) {
				PacketSender.sendPacket(player, packet);
			}
		}
	}

	@Override
	public float getEyeHeight(org.bukkit.entity.Entity entity) {
		return ((CraftEntity) entity).getHandle().cA();
	}

	@Override
	public float getHeadYaw(org.bukkit.entity.Entity entity) {
		// Living entities read the field aV, while other entities read the same dL() value that
		// setHeadRotation compares against.
		if (entity instanceof LivingEntity)
			return ((CraftLivingEntity) entity).getHandle().aV;
		return ((CraftEntity) entity).getHandle().dL();
	}

	@Override
	public void setYawRotation(org.bukkit.entity.Entity entity, float yaw) {
		((CraftEntity) entity).getHandle().s(yaw);
	}

	@Override
	public void setSilent(org.bukkit.entity.Entity entity, boolean silent) {
		((CraftEntity) entity).getHandle().k(silent);
		// The change is pushed straight away so viewers get the new metadata without waiting.
		broadcastMetadata(entity);
	}

	@Override
	public void broadcastMetadata(org.bukkit.entity.Entity entity) {
		Entity nms = ((CraftEntity) entity).getHandle();

		// The packet carries the list from nms.ar().c(). It is handed to the chunk provider's
		// field a and then also to PacketSender.broadcast.
		PacketPlayOutEntityMetadata metaPacket = new PacketPlayOutEntityMetadata(nms.ao(),
				nms.ar().c());
		((ChunkProviderServer) nms.dV().S()).a
		.a(nms, metaPacket);
		PacketSender.getInstance().broadcast(nms,
				metaPacket);
	}

	/**
	 * Writes the value into the entity's GenericAttributes.B instance; only living entities pass
	 * the cast.
	 */
	@Override
	public void setAttributeValue(org.bukkit.entity.Entity entity, float value) {
		((CraftLivingEntity) entity).getHandle().g(GenericAttributes.B)
		.a((double) value);
	}

	/**
	 * The box is centred on the entity's current x and z and rises from its y: at x 10 with xSize
	 * 2 it spans 9 to 11, and with ySize 3 at y 64 it spans 64 to 67.
	 */
	@Override
	public void setBoundingBox(org.bukkit.entity.Entity entity, double xSize, double ySize, double zSize) {

		((CraftEntity) entity)
		.getHandle()
		.a(new AxisAlignedBB(entity.getLocation().getX() - xSize / 2, entity.getLocation().getY(),
				entity.getLocation().getZ() - zSize / 2, entity.getLocation().getX() + xSize / 2,
				entity.getLocation().getY() + ySize, entity.getLocation().getZ() + zSize / 2));
	}

	/**
	 * Parameters arrive as min and max pairs per axis, but are passed to AxisAlignedBB as all
	 * three minimums followed by all three maximums.
	 */
	@Override
	public void setBoundingBoxCorners(org.bukkit.entity.Entity entity, double minX, double maxX, double minY, double maxY,
			double minZ, double maxZ) {
		((CraftEntity) entity).getHandle().a(new AxisAlignedBB(minX, minY, minZ, maxX, maxY, maxZ));

	}

	@Override
	public void teleportEntity(org.bukkit.entity.Entity entity, double x, double y, double z, float yaw, float pitch,
			boolean resetCallback) {
		Entity nms = ((CraftEntity) entity).getHandle();
		// The callback is cleared before the position is written, so the move below runs with
		// EntityInLevelCallback.a in place.
		if (resetCallback)
			nms.a(EntityInLevelCallback.a);
		nms.a(x, y, z, yaw, pitch);
		// After the five-argument position call, yaw is also passed separately to r().
		nms.r(yaw);
	}

	@Override
	public void moveEntity(org.bukkit.entity.Entity entity, double x, double y, double z) {
		((CraftEntity) entity).getHandle().g(x, y, z);
	}

	@Override
	public void clearLevelCallback(org.bukkit.entity.Entity entity) {
		((CraftEntity) entity).getHandle().a(EntityInLevelCallback.a);
	}

	@Override
	public void setAware(Mob mob, boolean aware) {
		((CraftMob) mob).getHandle().aware = aware;
	}

	@Override
	public void setEntityDimensions(org.bukkit.entity.Entity entity, float width, float height) {
		// dimensionsField is set once per instance, so this branch either works for every call or
		// throws for every call.
		if (this.dimensionsField != null) {
			Entity handle = ((CraftEntity) entity).getHandle();
			ReflectionUtil.setField(this.dimensionsField, handle,
					new EntitySize(width, height, handle.cS(), EntityAttachments.a(width, height), true));
			handle.b(handle.dt());
		} else {
			throw new RuntimeException("Can't set entity dimensions");
		}
	}

	@Override
	public boolean isCraftMob(org.bukkit.entity.Entity entity) {
		return entity instanceof CraftMob;
	}

	@Override
	public void sendEntityDestroy(Player player, int entityId) {
		PacketPlayOutEntityDestroy entityDestroy = new PacketPlayOutEntityDestroy(new int[] { entityId });
		PacketSender.getInstance().send(player, entityDestroy);
	}

	@Override
	public void sendEntityDestroyIds(Player player, int... entityIds) {
		PacketPlayOutEntityDestroy entityDestroy = new PacketPlayOutEntityDestroy(entityIds);
		PacketSender.getInstance().send(player, entityDestroy);
	}

	@Override
	public org.bukkit.inventory.ItemStack getArrowItem(Projectile arrow) {
		// A failed reflective lookup makes this method return null rather than throw.
		if (pickupItemMethod == null)
			return null;

		if (arrow instanceof CraftArrow) {
			try {
				CraftArrow craftArrow = (CraftArrow) arrow;
				EntityTippedArrow handle = craftArrow.getHandle();
				// Reflection calls the method on the arrow handle; the result is converted with
				// asBukkitCopy. Access or invocation errors are printed and yield null, and
				// non-CraftArrow projectiles also yield null.
				return CraftItemStack.asBukkitCopy((ItemStack) pickupItemMethod.invoke(handle));
			} catch (IllegalAccessException | InvocationTargetException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;

	}

	@Override
	public void sendEntityEvent(org.bukkit.entity.Entity entity, byte event) {
		Entity nmsentity = ((CraftEntity) entity).getHandle();
		// The byte is passed unchanged to the world's a(entity, event).
		nmsentity.dV().a(nmsentity, event);

	}

	@Override
	public int spawnShulker(Location loc) {
		WorldServer world = ((CraftWorld) loc.getWorld()).getHandle();
		// Nothing here adds the shulker to the world; players learn of it only through the two
		// packets sent below.
		EntityShulker shulker = new EntityShulker(EntityTypes.bd, world);
		shulker.a_(loc.getX(), loc.getY(), loc.getZ());

		// Flags
		shulker.k(true);
		shulker.f(true);
		shulker.m(true);

		// Vec3D.c_2 is set before the spawn packet reads the shulker's state, so the packet's
		// velocity argument takes whatever value this call leaves.
		shulker.i(Vec3D.c_2);

		shulker.j(true);

		// Create spawn packet
		PacketPlayOutSpawnEntity spawnPacket = new PacketPlayOutSpawnEntity(shulker.ao(), // Entity ID
				shulker.cG(), // Entity UUID
				shulker.du().a(), // Location X
				shulker.du().b(), // Location Y
				shulker.du().c(), // Location Z
				shulker.dN(), // Pitch
				shulker.cA(), // Yaw
				shulker.an(), // Entity type
				0, // Data
				shulker.dy(), // Velocity
				shulker.cA() // Head yaw
				);

		// Get metadata and send packet
		List<DataWatcher.c<?>> metadata = shulker.ar().b();
		// Uses ar().b() for the entries, unlike broadcastMetadata, which uses ar().c().
		PacketPlayOutEntityMetadata metadataPacket = new PacketPlayOutEntityMetadata(shulker.ao(), metadata);
		for (EntityPlayer player : world.z()) {
			// Only players for which f(shulker) is below 128 get the packets; everyone else never
			// sees the shulker.
			if (player.f(shulker) < 128F) {
				player.f.b(spawnPacket);
				player.f.b(metadataPacket);
			}
		}

		// The returned id is the value sendEntityDestroy or sendEntityDestroyIds take to remove
		// the shulker from a client.
		return shulker.ao();
	}

	@Override
	public void sendAttributes(Player player, LivingEntity entity) {
		EntityLiving entityliving = ((CraftLivingEntity) entity).getHandle();
		// This changes the real entity's GenericAttributes.s value to 1.0 before the packet is
		// built, so the packet reflects the new value.
		entityliving.g(GenericAttributes.s).a(1.0);
		PacketPlayOutUpdateAttributes attributesPacket = new PacketPlayOutUpdateAttributes(entityliving.ao(),
				entityliving.fa().c());
		PacketSender.getInstance().send(player, attributesPacket);
	}

	/**
	 * Instance field read from the first static DataWatcherObject field of Entity; both flag
	 * methods use it to read the current byte and to key the replacement entry.
	 */
	DataWatcherObject flagsAccessor = (DataWatcherObject) ReflectionUtil.getStaticFieldValue(Entity.class, DataWatcherObject.class, 0);
	/**
	 * Filled once in the static block and only read afterwards; getCategory returns null for any
	 * key it lacks.
	 */
	static Map categoryByType;

	static {
		for (EnumItemSlot slot : EnumItemSlot.values()) {
			emptyEquipment.add(new Pair(slot, emptyStack));
		}
		// Takes the first method on EntityArrow returning an ItemStack. A miss is only logged, and
		// class loading continues.
		pickupItemMethod = ReflectionUtil.findMethod(EntityArrow.class, ItemStack.class, 0);
		if (pickupItemMethod == null) {
			PluginLog.error("Failed to find AbstractArrow getPickupItem method.");
		}

		categoryByType = new HashMap<EntityType, MobCategory>();
		// Every registered entity type gets an entry. Categories not matched by a case fall to
		// default and become MobCategory.MISC.
		BuiltInRegistries.f.forEach(type -> {
			org.bukkit.entity.EntityType bukkit = CraftEntityType.minecraftToBukkit(type);
			switch (type.f()) {
			default:
				categoryByType.put(bukkit, MobCategory.MISC);
				break;
			case a:
				categoryByType.put(bukkit, MobCategory.MONSTER);
				break;
			case b:
				categoryByType.put(bukkit, MobCategory.CREATURE);
				break;
			case c:
				categoryByType.put(bukkit, MobCategory.AMBIENT);
				break;
			case d:
				categoryByType.put(bukkit, MobCategory.AXOLOTLS);
				break;
			case e:
				categoryByType.put(bukkit, MobCategory.UNDERGROUND_WATER_CREATURE);
				break;
			case f:
				categoryByType.put(bukkit, MobCategory.WATER_CREATURE);
				break;
			case g:
				categoryByType.put(bukkit, MobCategory.WATER_AMBIENT);
				break;
			}
		});
	}

	@Override
	public void applyFlagToPacket(PacketEvent event, boolean invisible) {
		PacketContainer oldPacket = event.getPacket();
		StructureModifier<org.bukkit.entity.Entity> entityModifier = oldPacket
				.getEntityModifier(event.getPlayer().getWorld());
		org.bukkit.entity.Entity entity = entityModifier.read(0);
		// A packet whose entity can't be resolved in the viewer's world is left untouched.
		if (entity == null)
			return;

		EntityLiving handle = ((CraftLivingEntity) entity).getHandle();
		PacketPlayOutEntityMetadata metadataPacket = (PacketPlayOutEntityMetadata) oldPacket.getHandle();
		List<DataWatcher.c<?>> entries = metadataPacket.e();
		// An empty metadata list is left as it is, so no flags entry is added to it.
		if (entries.isEmpty())
			return;
		// Starts from the entity's current flag byte and sets or clears only bit 5, so flags 0x01
		// become 0x21 when invisible and 0x21 go back to 0x01 when not.
		DataWatcher.c flagsEntry = DataWatcher.c.a(flagsAccessor,
				withBit(invisible, (byte) handle.ar().a(flagsAccessor), 5));
		int i;
		for (i = 0; i < entries.size(); i++) {
			// The first entry whose a() is 0 is replaced in place. If the list rejects set, the
			// event gets a new packet built from a copy instead.
			if (entries.get(i).a() == 0) {
				try {
					entries.set(i, flagsEntry);
				} catch (UnsupportedOperationException ex) {
					List<DataWatcher.c<?>> copy = new ArrayList<>(metadataPacket.e());
					copy.set(i, flagsEntry);
					event.setPacket(new PacketContainer(oldPacket.getType(), new PacketPlayOutEntityMetadata(handle.ao(), copy)));
				}
				return;
			}
		}
		// Reached only when no entry has id 0, so the flags entry is appended (to a copy that a
		// new packet carries when the list is immutable).
		try {
			entries.add(flagsEntry);
		} catch (UnsupportedOperationException ex) {
			List<DataWatcher.c<?>> copy = new ArrayList<>(entries);
			copy.add(flagsEntry);
			event.setPacket(new PacketContainer(oldPacket.getType(), new PacketPlayOutEntityMetadata(handle.ao(), copy)));
		}
	}

	@Override
	public void sendFlagUpdate(LivingEntity entity, boolean invisible) {
		EntityLiving living = ((CraftLivingEntity) entity).getHandle();
		// The packet holds only the flags entry, so only bit 5 changes on clients while other
		// metadata stays as last sent.
		PacketPlayOutEntityMetadata metadataPacket = new PacketPlayOutEntityMetadata(living.ao(),
				List.of(DataWatcher.c.a(flagsAccessor,
						withBit(invisible, (byte) living.ar().a(flagsAccessor), 5))));
		PacketSender.getInstance().broadcast(living, metadataPacket);
	}

	/**
	 * Sets or clears one bit by index: with flags 0x21 and value 5, off gives 0x21 & ~0x20 = 0x01.
	 */
	private byte withBit(boolean on, byte flags, int value) {
		if (on) {
			return (byte) (flags | 1 << value);
		} else {
			return (byte) (flags & ~(1 << value));
		}
	}

	@Override
	public void sendEquipment(Player player) {
		EntityPlayer handle = ((CraftPlayer) player).getHandle();
		final PacketPlayOutEntityEquipment playOutEntityEquipment = new PacketPlayOutEntityEquipment(
				player.getEntityId(), emptyEquipment);
		// Only this empty-equipment packet is marked through PacketSender.markPacket;
		// sendCurrentEquipment sends its packet unmarked.
		PacketSender.markPacket(playOutEntityEquipment, true);
		((ChunkProviderServer) handle.dV().S()).a.a(handle,
				playOutEntityEquipment);

		// Sent a second time through the player's own field f, in addition to the chunk provider's
		// field a.
		handle.f.b(playOutEntityEquipment);
	}

	@Override
	public void sendCurrentEquipment(Player player) {
		EntityPlayer handle = ((CraftPlayer) player).getHandle();
		// Reads the live stack from every slot, so this packet undoes what sendEquipment sent.
		List list = new ArrayList<>();
		for (EnumItemSlot slot : EnumItemSlot.values()) {
			ItemStack stack = handle.a(slot);
			list.add(new Pair(slot, stack));
		}
		final PacketPlayOutEntityEquipment playOutEntityEquipment = new PacketPlayOutEntityEquipment(
				player.getEntityId(), list);

		((ChunkProviderServer) handle.dV().S()).a.a(handle,
				playOutEntityEquipment);
		handle.f.b(playOutEntityEquipment);
	}

	@Override
	public boolean matchesNbt(org.bukkit.entity.Entity entity, NbtPredicate predicate) {
		EntityLiving entityliving = ((CraftLivingEntity) entity).getHandle();
		// A fresh compound is filled by h() each call, so the predicate always sees the entity's
		// state at this moment.
		NBTTagCompound tag = new NBTTagCompound();
		entityliving.h(tag);
		return NbtMatcher.matches(tag, predicate);
	}

	@Override
	public boolean isMeleeAttacker(org.bukkit.entity.Entity entity) {
		if (!(entity instanceof Mob))
			return false;
		Mob mob = (Mob) entity;
		LivingEntity target = mob.getTarget();
		// Mobs with no target, or a dead one, count as non-attackers whatever goals they hold.
		if (target == null || target.isDead())
			return false;

		// True when any goal entry holds a melee, arrow or crossbow attack goal; the order of the
		// entries doesn't matter.
		return ((CraftMob) entity).getHandle().bF.b().stream().anyMatch(entry -> {
			PathfinderGoal goal = entry.k();
			return (goal instanceof PathfinderGoalMeleeAttack) || (goal instanceof PathfinderGoalArrowAttack)
					|| (goal instanceof PathfinderGoalCrossbowAttack);
		});
	}

	@Override
	public void setAttributeByKey(LivingEntity entity, NamespacedKey key, double value) {
		AttributeInstance attribute = entity
				.getAttribute(CraftAttribute.stringToBukkit(key.toString()));
		// Keys that map to an attribute the entity lacks are ignored silently.
		if (attribute == null)
			return;
		attribute.setBaseValue(value);
	}

	@Override
	public Location getMobTargetLocation(LivingEntity bukkitEntity) {
		if (!(bukkitEntity instanceof CraftMob))
			return null;

		EntityInsentient mob = ((CraftMob) bukkitEntity).getHandle();
		// When all three components of I() are 0.0, the method returns null instead of a location
		// at the origin.
		if (mob.I().e() == 0.0 && mob.I().f() == 0.0 && mob.I().g() == 0.0) {
			return null;
		}

		// When e() is non-null and bJ() holds, its bD() coordinates win over I(). Both branches
		// keep the mob's own yaw and pitch.
		if (mob.e() != null && mob.e().bJ()) {
			return new Location(bukkitEntity.getWorld(), mob.e().bD().d, mob.e().bD().e,
					mob.e().bD().f, bukkitEntity.getLocation().getYaw(), bukkitEntity.getLocation().getPitch());
		}

		return new Location(bukkitEntity.getWorld(), mob.I().e(), mob.I().f(), mob.I().g(),
				bukkitEntity.getLocation().getYaw(), bukkitEntity.getLocation().getPitch());
	}

	@Override
	public boolean isClimbing(@UnknownNullability LivingEntity entity) {
		if (!(entity instanceof CraftLivingEntity))
			return false;
		EntityLiving nmsEntity = ((CraftLivingEntity) entity).getHandle();
		// && binds tighter than ||, so this is bf, or else both !aH() and dy().e below -0.08.
		return nmsEntity.bf || !nmsEntity.aH() && nmsEntity.dy().e < -0.08D;
	}

	@Override
	public MobCategory getCategory(EntityType type) {
		return (MobCategory) categoryByType.getOrDefault(type, null);
	}

	@Override
	public boolean isAngryAt(LivingEntity entity, LivingEntity target) {
		if (((CraftLivingEntity) entity).getHandle() instanceof IEntityAngerable) {
			IEntityAngerable angerable = (IEntityAngerable) ((CraftLivingEntity) entity).getHandle();
			EntityLiving targetNms = ((CraftLivingEntity) target).getHandle();
			// Only handles that implement IEntityAngerable are asked; every other entity gives
			// false. The target must also be a CraftLivingEntity.
			return angerable.a(targetNms, targetNms.dV().getMinecraftWorld());
		}
		return false;
	}

	@Override
	@Nullable
	public org.bukkit.entity.Entity getEntityByUuid(@NotNull World world, UUID uuid) {
		// Non-CraftWorld worlds and unknown UUIDs both give null.
		if (world instanceof CraftWorld) {
			Entity nmsEntity = ((CraftWorld) world).getHandle().b(uuid);
			if (nmsEntity == null)
				return null;
			return nmsEntity.getBukkitEntity();
		}
		return null;
	}

	@Override
	@Nullable
	public org.bukkit.entity.Entity getEntityById(@NotNull World world, int id) {
		if (world instanceof CraftWorld) {
			// Same lookup by numeric id: null for a non-CraftWorld world or an id that isn't
			// found.
			Entity nmsEntity = ((CraftWorld) world).getHandle().a(id);
			if (nmsEntity == null)
				return null;
			return nmsEntity.getBukkitEntity();
		}
		return null;
	}
}
