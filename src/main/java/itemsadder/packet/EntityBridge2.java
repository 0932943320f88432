/*
 * Connects EntityBridge calls to server internals: each method casts Bukkit entities, players and
 * worlds to their Craft types, then reads or changes the underlying handle. Where clients must see
 * a change, it builds a packet and sends it through PacketSender, ProtocolLib or the player's
 * connection. Static state is set once when the class loads: an all-empty equipment list, a
 * reflected arrow pickup-item method and a category table per entity type. Two instance fields are
 * found by reflection when a bridge is constructed. sendEquipment and sendCurrentEquipment form a
 * pair, and sendFlagUpdate and rewriteMetadataFlags both set or clear bit 5 of the shared-flags
 * byte.
 */
package itemsadder.packet;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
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
import org.bukkit.craftbukkit.v1_21_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R3.attribute.CraftAttribute;
import org.bukkit.craftbukkit.v1_21_R3.entity.CraftArrow;
import org.bukkit.craftbukkit.v1_21_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R3.entity.CraftEntityType;
import org.bukkit.craftbukkit.v1_21_R3.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_21_R3.entity.CraftMob;
import org.bukkit.craftbukkit.v1_21_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R3.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

public class EntityBridge2 implements EntityBridge {
	static ItemStack emptyStack = Items.a.n();
	/**
	 * Raw list that the static block below fills with one pair per EnumItemSlot value, all holding
	 * emptyStack; sendEquipment sends this same shared list each time.
	 */
	static List emptyEquipment = new ArrayList();

	static {
		for (EnumItemSlot slot : EnumItemSlot.values()) {
			emptyEquipment.add(new Pair(slot, emptyStack));
		}
	}

	@Override
	public void setHeadYaw(Entity e, float headYaw) {
		// Returns early when the handle's dL() already equals headYaw, so an unchanged value
		// triggers neither the v() call nor any packet.
		if (((CraftEntity) e).getHandle().dL() == headYaw) {
			return;
		}else{
			((CraftEntity) e).getHandle().v(headYaw);
			// Armor stands still get v(headYaw) applied but no head-rotation packet is built for
			// them.
			if (e.getType() != EntityType.ARMOR_STAND) {
				PacketContainer headPacket = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.ENTITY_HEAD_ROTATION);
				headPacket.getIntegers().write(0, e.getEntityId());
				// Maps degrees onto a byte: 90 gives 64, and 270 gives 192, which the narrowing
				// cast turns into -64.
				headPacket.getBytes().write(0, (byte) (headYaw * 256.0F / 360.0F));
				// The same packet instance goes to every player that PlayerFinder.getNearbyPlayers
				// returns for the entity's location and 25.
				for (Player player : (List<Player>) PlayerFinder.getNearbyPlayers(e.getLocation(), 25)) {
					PacketSender.sendProtocolPacket(player, headPacket);
				}
			}
		}
	}

	@Override
	public float getEyeHeight(Entity e) {
		return ((CraftEntity) e).getHandle().cA();
	}

	@Override
	public float getBodyYaw(Entity e) {
    // Living entities report the handle's aX field; any other entity falls back to dL(), the same
    // value setHeadYaw compares against.
    if(e instanceof LivingEntity livingEntity) {
			return ((CraftLivingEntity) livingEntity).getHandle().aX;
		} else{ return((CraftEntity) e).getHandle().dL();
		}
	}

	@Override
	public void setPitch(Entity e, float pitch) {
		((CraftEntity) e).getHandle().r(pitch);
	}

	@Override
	public void setFlagAndSync(final Entity e, final boolean flag) {
	((CraftEntity) e).getHandle().k(flag);
	// k(flag) alone changes only the server-side handle; the metadata update that follows carries
	// the change to clients.
	sendMetadataUpdate(e);
	}

	@Override
	public void sendMetadataUpdate(Entity e) {
		final net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity) e).getHandle();
		// The packet carries the entity's id from ar() and the entries from au().c().
		final PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata(nmsEntity.ar(), nmsEntity.au().c());

		((ChunkProviderServer) nmsEntity.dV().S()).a.a(nmsEntity, packet);
		// The packet goes out twice: once through the chunk provider's a.a(entity, packet) and
		// once through PacketSender.broadcast.
		PacketSender.getInstance().broadcast(nmsEntity, packet);
	}

	@Override
	public void setAttributeValue(Entity e, float value) {
		((CraftLivingEntity) e).getHandle().g(GenericAttributes.B).a(value);
	}

	/**
	 * Builds a box centred on the entity's x and z and rising from its feet: size 1, 2, 1 at (10,
	 * 64, 10) gives (9.5, 64, 9.5) to (10.5, 66, 10.5). The box is taken from the current
	 * location, so a later move doesn't recentre it here.
	 */
	@Override
	public void setHitbox(Entity e, double x, double y, double z) {
		((CraftEntity) e).getHandle().a(new AxisAlignedBB(e.getLocation().getX() - x / 2, e.getLocation().getY(), e.getLocation().getZ() - z / 2, e.getLocation().getX() + x / 2, e.getLocation().getY() + y, e.getLocation().getZ() + z / 2));
	}

	/**
	 * Parameters come in min/max pairs per axis (x1, x2, y1, y2, z1, z2) and are reordered into
	 * the corner-first order the AxisAlignedBB constructor takes.
	 */
	@Override
	public void setBoundingBox(Entity entity, double x1, double x2, double y1, double y2, double z1, double z2) {
		((CraftEntity) entity).getHandle().a(new AxisAlignedBB(x1, y1, z1, x2, y2, z2));
	}

	@Override
	public void teleportTo(Entity entity, double x, double y, double z, float yaw, float pitch, boolean absoluteLocation) {
		net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity) entity).getHandle();
		// With absoluteLocation set, the entity first gets EntityInLevelCallback.a, the same
		// callback clearLevelCallback installs, before its position changes.
		if (absoluteLocation) {
			nmsEntity.a(EntityInLevelCallback.a);
		}
		nmsEntity.a(x, y, z, yaw, pitch);
		// Yaw is passed to a(...) along with the position and is then also handed to q(yaw).
		nmsEntity.q(yaw);
	}

	@Override
	public void  moveTo(Entity entity, double x, double y, double z) {
		((CraftEntity) entity).getHandle().h(x, y, z);
	}

	@Override
	public void clearLevelCallback(Entity entity) {
		((CraftEntity) entity).getHandle().a(EntityInLevelCallback.a);
	}

	@Override
	public void setAware(Mob entity, boolean aware) {
    ((CraftMob) entity).getHandle().aware = aware;
	}

	@Override
	public void setDimensions(Entity entity, float width, float height) {
		// dimensionsField is looked up once per bridge instance; if no field of type EntitySize
		// was found, every call fails with a RuntimeException instead of silently doing nothing.
		if (dimensionsField != null) {
			net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity) entity).getHandle();
			// The new EntitySize keeps the handle's cS() value for its third argument, and
			// attachments are rebuilt from the new width and height.
			ReflectionUtil.setField(dimensionsField, nmsEntity, new EntitySize(width, height, nmsEntity.cS(), EntityAttachments.a(width, height), true));
			nmsEntity.b(nmsEntity.dt());
		} else {
			throw new RuntimeException("Can't set entity dimensions");
		}
	}

	@Override
	public boolean isMob(Entity entity) {
		return entity instanceof CraftMob;
	}

  @Override
  public void sendDestroyEntity(Player player, int entityId) {
    // Wraps the single id in a one-element array so it matches the varargs form
    // sendDestroyEntities uses.
    PacketPlayOutEntityDestroy destroyEntitiesPacket = new PacketPlayOutEntityDestroy(new int[]{entityId});
    PacketSender.getInstance().sendPacket(player, destroyEntitiesPacket);
  }

  @Override
  public void sendDestroyEntities(Player player, int... entityIds) {
    PacketPlayOutEntityDestroy destroyEntitiesPacket = new PacketPlayOutEntityDestroy(entityIds);
    PacketSender.getInstance().sendPacket(player, destroyEntitiesPacket);
  }
  /**
   * Instance field resolved when the bridge is constructed; setDimensions depends on it being
   * non-null.
   */
  Field dimensionsField = ReflectionUtil.findField(net.minecraft.world.entity.Entity.class, EntitySize.class);
  static Method getPickupItemMethod;

  static {
    // Looks up the EntityArrow method returning an ItemStack at index 0. When it is missing, an
    // error is logged once and getArrowItem returns null for every arrow.
    getPickupItemMethod = ReflectionUtil.findMethodByReturnType(EntityArrow.class, net.minecraft.world.item.ItemStack.class, 0);
    if (getPickupItemMethod == null) {
      PluginLog.error("Failed to find AbstractArrow getPickupItem method.");
    }
  }

  /**
   * Returns null when the reflected method is missing, when the projectile isn't a CraftArrow, or
   * when the invocation throws; in the last case the stack trace is printed.
   */
  @Override
  public org.bukkit.inventory.ItemStack getArrowItem(Projectile arrow) {
    if (getPickupItemMethod == null) {
      return null;
    }
    if (!(arrow instanceof CraftArrow craftArrow)) {
      return null;
    }
    try {
			EntityTippedArrow abstractArrow = craftArrow.getHandle();
			net.minecraft.world.item.ItemStack nms = (net.minecraft.world.item.ItemStack) getPickupItemMethod.invoke(abstractArrow);
      return CraftItemStack.asBukkitCopy(nms);
		} catch (IllegalAccessException | InvocationTargetException e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public void sendEntityEvent(Entity entity, byte eventId) {
    final net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity) entity).getHandle();
    nmsEntity.dV().a(nmsEntity, eventId);
  }

  @Override
	public int spawnShulker(Location location) {
		// Builds a shulker on the server side and announces it only through the spawn and metadata
		// packets below; this method makes no call that adds it to the world.
		WorldServer world = ((CraftWorld) location.getWorld()).getHandle();
		EntityShulker shulker = new EntityShulker(EntityTypes.bb, world);
		shulker.a_(location.getX(), location.getY(), location.getZ());
		// The flag setters k, f, n and j are all called with true, and i gets Vec3D.c_2, before
		// the packets read the shulker's state, so the packets reflect these values.
		shulker.k(true);
		shulker.f(true);
		shulker.n(true);
		shulker.i(Vec3D.c_2);
		shulker.j(true);
		PacketPlayOutSpawnEntity spawnPacket = new PacketPlayOutSpawnEntity(shulker.ar(), shulker.cG(), shulker.du().a(), shulker.du().b(), shulker.du().c(), shulker.dN(), shulker.cA(), shulker.aq(), 0, shulker.dy(), shulker.cA());
		List<DataWatcher.c<?>> dataWatcher = shulker.au().b();
		PacketPlayOutEntityMetadata metadataPacket = new PacketPlayOutEntityMetadata(shulker.ar(), dataWatcher);
		// Each player in world.z() whose f(shulker) value is below 128 gets both packets, spawn
		// first, so the metadata refers to an entity the client already knows.
		for (EntityPlayer player : world.z()) {
			if (player.f(shulker) < 128) {
				player.f.b(spawnPacket);
				player.f.b(metadataPacket);
			}
		}
    // Callers need this id to remove the shulker again later, for example with sendDestroyEntity.
    return shulker.ar();
  }

	@Override
	public void sendAttributes(Player player, LivingEntity livingEntity) {
		EntityLiving entity = ((CraftLivingEntity) livingEntity).getHandle();
		// Sets the value of attribute s on the handle to 1.0 before the packet is built, so the
		// packet carries that value to the player.
		entity.g(GenericAttributes.s).a(1.0);
		PacketPlayOutUpdateAttributes attributesPacket = new PacketPlayOutUpdateAttributes(entity.ar(), entity.eY().c());
		PacketSender.getInstance().sendPacket(player, attributesPacket);
	}

	/**
	 * Pairs every slot with the item the player really holds there, the counterpart of
	 * sendEquipment, which sends empty stacks.
	 */
	@Override
	public void sendCurrentEquipment(Player player) {
		EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
		List<Pair<EnumItemSlot, ItemStack>> currentEquipment = new ArrayList<>();
		for (EnumItemSlot slot : EnumItemSlot.values()) {
			net.minecraft.world.item.ItemStack nmsItem = entityPlayer.a(slot);
			currentEquipment.add(new Pair<>(slot, nmsItem));
		}
		PacketPlayOutEntityEquipment hidePacket = new PacketPlayOutEntityEquipment(player.getEntityId(), currentEquipment);
		((ChunkProviderServer) entityPlayer.dV().S()).a.a(entityPlayer, hidePacket);
		// Besides the chunk-provider send, the packet goes straight to the player's own
		// connection.
		entityPlayer.f.b(hidePacket);
	}

	@Override
	public MobCategory getCategory(EntityType type) {
    // Types that aren't in categoryByType give null.
    return categoryByType.getOrDefault(type, null);
  }

	@Override
	public boolean isClimbingOrFalling(@UnknownNullability LivingEntity livingEntity) {
  	// A null argument also takes this branch, because instanceof is false for null.
  	if (!(livingEntity instanceof CraftLivingEntity)) {
  		return false;
  	}
    EntityLiving entity = ((CraftLivingEntity) livingEntity).getHandle();
    // Because && binds tighter than ||, this reads bm OR (not aJ() AND the e component of dy()
    // below -0.08).
    return entity.bm || !entity.aJ() && entity.dy().e < -0.08D;
  }

  /**
   * Instance field holding the DataWatcherObject found at index 0 on Entity; both flag methods
   * read and write through it.
   */
  DataWatcherObject sharedFlagsAccessor = (DataWatcherObject) ReflectionUtil.findFieldByType(net.minecraft.world.entity.Entity.class, DataWatcherObject.class, 0);

	@Override
	public void setAttribute(LivingEntity player, NamespacedKey key, double amount) {
    // The key's full string form is resolved to a Bukkit attribute, and entities without that
    // attribute are left unchanged.
    AttributeInstance inst = player.getAttribute(CraftAttribute.stringToBukkit(key.toString()));
    if (inst == null) {
    	return;
    }
    inst.setBaseValue(amount);
	}

	@Override
	public void sendEquipment(Player player) {
    EntityPlayer handle = ((CraftPlayer) player).getHandle();
    PacketPlayOutEntityEquipment equipmentPacket = new PacketPlayOutEntityEquipment(player.getEntityId(), emptyEquipment);
		// The packet is marked through PacketSender.markPacket before it is sent, unlike the one
		// in sendCurrentEquipment.
		PacketSender.markPacket(equipmentPacket, true);
		((ChunkProviderServer) handle.dV().S()).a.a(handle, equipmentPacket);
    handle.f.b(equipmentPacket);
	}

	@Override
	public void sendFlagUpdate(LivingEntity player, boolean invisible) {
  	EntityLiving entity = ((CraftLivingEntity) player).getHandle();
		// Takes the current shared-flags byte and sets or clears bit 5 by invisible. The broadcast
		// packet carries only that single entry.
		PacketSender.getInstance().broadcast(entity, new PacketPlayOutEntityMetadata(entity.ar(), List.of(DataWatcher.c.a(sharedFlagsAccessor, applyFlag(invisible, (byte) entity.au().a(sharedFlagsAccessor), 5)))));
  }

  /**
   * Sets or clears one bit of a byte: initialValue 0x01, flag 5 and true give 0x21; 0x21 with
   * false gives 0x01.
   */
  private byte applyFlag(boolean value, byte initialValue, int flag) {
    byte newValue;
    if (value) {
      newValue = (byte) (initialValue | (1 << flag));
    } else {
      newValue = (byte) (initialValue & ~(1 << flag));
    }
    return newValue;
  }

	@Override
	public void rewriteMetadataFlags(PacketEvent eventContainer, boolean invisible) {
  	PacketContainer packet = eventContainer.getPacket();
  	World world = eventContainer.getPlayer().getWorld();
  	// The entity is looked up in the world of the player receiving the packet; if it can't be
  	// found, the packet is left as it is.
  	org.bukkit.entity.Entity entity = (org.bukkit.entity.Entity) packet.getEntityModifier(world).read(0);
  	if (entity == null) {
  		return;
		}
		EntityLiving nmsEntity = ((CraftLivingEntity) entity).getHandle();

		PacketPlayOutEntityMetadata nmsPacket = (PacketPlayOutEntityMetadata) packet.getHandle();

    List<DataWatcher.c<?>> list = nmsPacket.e();
    // A packet with no entries passes through unchanged rather than gaining a flags entry.
    if (list.isEmpty()) {
    	return;
    }
    // The new entry is computed from the entity's current flags byte, not from the value already
    // in the packet.
    DataWatcher.c<?> newItem = DataWatcher.c.a(sharedFlagsAccessor, Byte.valueOf(applyFlag(invisible, (byte) nmsEntity.au().a(sharedFlagsAccessor), 5)));
    for (int i = 0; i < list.size(); i++) {
      DataWatcher.c<?> item = list.get(i);
      // Only the first entry whose a() is 0 is replaced; the return after it stops the loop and
      // skips the append below.
      if (item.a() == 0) {
				try {
          list.set(i, newItem);
        } catch (UnsupportedOperationException unsupported) {
            // The list is immutable here; the value is set on a copy that a new packet carries.
            List<DataWatcher.c<?>> copy = new ArrayList<>(nmsPacket.e());
            copy.set(i, newItem);
            eventContainer.setPacket(new PacketContainer(packet.getType(), new PacketPlayOutEntityMetadata(nmsEntity.ar(), copy)));
        }
        return;
      }
    }
    // No entry with a() of 0 was found, so the flags entry is appended, using the same
    // copy-and-replace route when the list can't be changed.
    try {
      list.add(newItem);
    } catch (UnsupportedOperationException unsupported) {
      List<DataWatcher.c<?>> copy = new ArrayList<>(list);
      copy.add(newItem);
      eventContainer.setPacket(new PacketContainer(packet.getType(), new PacketPlayOutEntityMetadata(nmsEntity.ar(), copy)));
    }
	}

	static Map<EntityType, MobCategory> categoryByType;

	static {
		categoryByType = new HashMap<>();
		// Every registered entity type gets an entry: each f() constant listed maps to its
		// MobCategory, and any other constant falls to MISC. If two types map to the same Bukkit
		// type, the later put wins.
		BuiltInRegistries.f.forEach(entityType -> {
			EntityType bukkitType = CraftEntityType.minecraftToBukkit(entityType);
			switch (entityType.f()) {
				case a -> categoryByType.put(bukkitType, MobCategory.MONSTER);
				case c -> categoryByType.put(bukkitType, MobCategory.AMBIENT);
				case b -> categoryByType.put(bukkitType, MobCategory.CREATURE);
				case d -> categoryByType.put(bukkitType, MobCategory.AXOLOTLS);
				case e -> categoryByType.put(bukkitType, MobCategory.UNDERGROUND_WATER_CREATURE);
				case g -> categoryByType.put(bukkitType, MobCategory.WATER_AMBIENT);
				case f -> categoryByType.put(bukkitType, MobCategory.WATER_CREATURE);
				default -> categoryByType.put(bukkitType, MobCategory.MISC);
			}
		});
	}


	@Override
	public boolean matchesNbt(Entity entity, NbtPredicate predicate) {
		EntityLiving living = ((CraftLivingEntity) entity).getHandle();
		NBTTagCompound comp = new NBTTagCompound();
		// f(comp) fills a fresh compound from the living handle, and that compound is what
		// SpawnerTileBlockHandler.matchesNbt tests against the predicate.
		living.f(comp);
		return SpawnerTileBlockHandler.matchesNbt(comp, predicate);
	}

	@Override
	public boolean isMeleeAttacking(Entity entity) {
		Mob living;
		if (entity instanceof Mob) {
			living = (Mob)entity;
		} else {
			return false;
		}
		LivingEntity target = living.getTarget();
		// Mobs with no target, or with a dead one, count as not attacking even when they hold an
		// attack goal.
		if (target == null || target.isDead()) {
			return false;
		}
		// True when any goal listed by bS.b() has a k() goal that is one of the three attack goal
		// classes.
		return ((CraftMob) living).getHandle().bS.b().stream().anyMatch(wrappedGoal -> {
			PathfinderGoal goal = wrappedGoal.k();
			return goal instanceof PathfinderGoalMeleeAttack || goal instanceof PathfinderGoalArrowAttack || goal instanceof PathfinderGoalCrossbowAttack;
		});
	}

  @Override
  public Location getMoveTarget(LivingEntity livingEntity) {
  	if (!(livingEntity instanceof CraftMob)) {
  		return null;
		}
    EntityInsentient entity = ((CraftMob) livingEntity).getHandle();
    // When e(), f() and g() of L() are all zero, there is no target and null is returned.
    if (entity.L().e() == 0.0 && entity.L().f() == 0.0 && entity.L().g() ==0) {
    	return null;
		}
		// When O_() exists and bL() is true, its bF() point wins over L(); either way the result
		// keeps the entity's current yaw and pitch.
		if (entity.O_() != null && entity.O_().bL()) {
			return new Location(livingEntity.getWorld(), entity.O_().bF().d, entity.O_().bF().e, entity.O_().bF().f, livingEntity.getLocation().getYaw(), livingEntity.getLocation().getPitch());
    }
    return new Location(livingEntity.getWorld(), entity.L().e(), entity.L().f(), entity.L().g(), livingEntity.getLocation().getYaw(), livingEntity.getLocation().getPitch());
  }

  @Override
  public boolean isAngryAt(LivingEntity anger, LivingEntity target) {
		net.minecraft.world.entity.Entity e = ((CraftLivingEntity) anger).getHandle();
		// Entities whose handle doesn't implement IEntityAngerable are never angry; otherwise the
		// check is delegated along with the target's world.
		if (!(e instanceof IEntityAngerable)) {
			return false;
		}
		EntityLiving entityAnger = ((CraftLivingEntity) target).getHandle();
  	return ((IEntityAngerable) e).a(entityAnger, entityAnger.dV().getMinecraftWorld());
	}

@Override
@Nullable
public org.bukkit.entity.Entity getEntityByUuid(@NotNull World world, UUID uuid) {
	// Non-Craft worlds and ids not found in the world both give null.
	if (world instanceof CraftWorld) {
		net.minecraft.world.entity.Entity e = ((CraftWorld) world).getHandle().a(uuid);

		if (e == null) {
			return null;
		}

		return e.getBukkitEntity();
	} else {
		return null;
	}
}

@Override
@Nullable
public org.bukkit.entity.Entity getEntityById(@NotNull World world, int id) {
	// Same lookup as getEntityByUuid, but by numeric id through a(id).
	if (world instanceof CraftWorld) {
		net.minecraft.world.entity.Entity e = ((CraftWorld) world).getHandle().a(id);

		if (e == null) {
			return null;
		}

		return e.getBukkitEntity();
	} else {
		return null;
	}
}
}
