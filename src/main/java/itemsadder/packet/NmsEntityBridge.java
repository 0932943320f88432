/*
 * Implements EntityBridge by casting Bukkit entities, worlds and players to their CraftBukkit
 * classes and acting on the server handles behind them, with ProtocolLib and PacketSender sending
 * packets to clients. A static initializer builds three shared tables: an equipment pair list, a
 * reflectively found arrow method, and a map from entity type to MobCategory. Each instance also
 * resolves two reflective handles that setDimensions and the invisibility methods depend on. Some
 * methods change server-side state, while others, such as spawnShulker, hideEntity, setInvisible,
 * setInvisibleInPacket and the equipment senders, only shape what chosen clients see. Callers must
 * pass objects of the Craft types each cast expects, or a ClassCastException follows.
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
import org.bukkit.craftbukkit.v1_21_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R2.attribute.CraftAttribute;
import org.bukkit.craftbukkit.v1_21_R2.entity.CraftArrow;
import org.bukkit.craftbukkit.v1_21_R2.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R2.entity.CraftEntityType;
import org.bukkit.craftbukkit.v1_21_R2.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_21_R2.entity.CraftMob;
import org.bukkit.craftbukkit.v1_21_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R2.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

/**
 * Stateless apart from its reflective lookups, so one instance can serve every entity; the
 * unchecked warnings come from the raw List and Map fields and the casts of packet payloads.
 */
@SuppressWarnings({"unchecked"})
public class NmsEntityBridge implements EntityBridge {
    // Shared by every pair in equipmentPairs, so sendEquipment shows this same item in all slots.
    static ItemStack defaultArrowItem;

    static {
        // The static fields equipmentPairs, pickupItemMethod and categoryByType are declared
        // further down without initializers; giving any of them an initializer would run after
        // this block, in textual order, and overwrite what it builds here.
        NmsEntityBridge.defaultArrowItem = Items.a.n();
        // One pair per EnumItemSlot, in the order values() returns them, each holding
        // defaultArrowItem.
        NmsEntityBridge.equipmentPairs = new ArrayList();
        for (final EnumItemSlot equipmentSlot : EnumItemSlot.values()) {
            NmsEntityBridge.equipmentPairs.add(new Pair<EnumItemSlot, ItemStack>(equipmentSlot, NmsEntityBridge.defaultArrowItem));
        }
        // Takes the first method of EntityArrow whose return type is ItemStack (index 0); if none
        // is found, only an error is logged and getPickupItem returns null from then on.
        NmsEntityBridge.pickupItemMethod = ReflectionUtil.findMethodByReturnType(EntityArrow.class, ItemStack.class, 0);
        if (NmsEntityBridge.pickupItemMethod == null) {
            ConsoleLogger.error("Failed to find AbstractArrow getPickupItem method.");
        }
        // Filled once for every registered entity type, so lookups later never touch the registry.
        categoryByType = new HashMap<org.bukkit.entity.EntityType, MobCategory>();
        BuiltInRegistries.f.forEach(entity -> {
            EntityType bukkitEntity = CraftEntityType.minecraftToBukkit(entity);
            // Constants a through g each map to one named category; any other value of f() falls
            // through to MISC, so every registered type gets some entry.
            switch (entity.f()) {
                case a: {
                    NmsEntityBridge.categoryByType.put(bukkitEntity, MobCategory.MONSTER);
                    break;
                }
                case b: {
                    NmsEntityBridge.categoryByType.put(bukkitEntity, MobCategory.CREATURE);
                    break;
                }
                case c: {
                    NmsEntityBridge.categoryByType.put(bukkitEntity, MobCategory.AMBIENT);
                    break;
                }
                case d: {
                    NmsEntityBridge.categoryByType.put(bukkitEntity, MobCategory.AXOLOTLS);
                    break;
                }
                case e: {
                    NmsEntityBridge.categoryByType.put(bukkitEntity, MobCategory.UNDERGROUND_WATER_CREATURE);
                    break;
                }
                case f: {
                    NmsEntityBridge.categoryByType.put(bukkitEntity, MobCategory.WATER_CREATURE);
                    break;
                }
                case g: {
                    NmsEntityBridge.categoryByType.put(bukkitEntity, MobCategory.WATER_AMBIENT);
                    break;
                }
                default: {
                    NmsEntityBridge.categoryByType.put(bukkitEntity, MobCategory.MISC);
                    break;
                }
            }
        });
    }

    // Located by type rather than by name; when the lookup finds nothing, this stays null and
    // setDimensions throws.
    Field dimensionsField = ReflectionUtil.findFieldByType(Entity.class, EntitySize.class);
    static List equipmentPairs;
    static Method pickupItemMethod;
    // The first static DataWatcherObject field declared on Entity; setInvisible and
    // setInvisibleInPacket read and write bit 5 of the byte stored under this key.
    DataWatcherObject sharedFlagsAccessor = (DataWatcherObject) ReflectionUtil.getStaticFieldValueByType(Entity.class, DataWatcherObject.class, 0);

    // Skips all work when the handle's dM() already equals yaw; armor stands get the handle update
    // but no head rotation packet.
    @Override
    public void setHeadRotation(final org.bukkit.entity.Entity bukkitEntity, final float yaw) {
        if (((org.bukkit.craftbukkit.v1_21_R2.entity.CraftEntity) bukkitEntity).getHandle().dM() == yaw) {
            return;
        }
        ((CraftEntity) bukkitEntity).getHandle().v(yaw);
        if (bukkitEntity.getType() == org.bukkit.entity.EntityType.ARMOR_STAND) {
            return;
        }
        final PacketContainer packet = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.ENTITY_HEAD_ROTATION);
        packet.getIntegers().write(0, bukkitEntity.getEntityId());
        // Packs degrees into one byte: 90 becomes 64, and 180 becomes 128, which narrows to -128,
        // so the client receives the angle modulo 256 steps.
        packet.getBytes().write(0, (byte) (yaw * 256.0f / 360.0f));
        // Only players returned by ProtectionChecks.getNearbyPlayers for a distance of 25 receive
        // the packet; others keep the old head angle until another update reaches them.
        for (final Player player : (List<Player>) ProtectionChecks.getNearbyPlayers(bukkitEntity.getLocation(), 25)) {
            PacketSender.send(player, packet);
        }
    }

    @Override
    public float getHeadYaw(final org.bukkit.entity.Entity bukkitEntity) {
        return ((CraftEntity) bukkitEntity).getHandle().cA();
    }

    // Living entities report their aX field; other entities fall back to dM().
    @Override
    public float getBodyYaw(final org.bukkit.entity.Entity bukkitEntity) {
        if (bukkitEntity instanceof LivingEntity) {
            return ((CraftLivingEntity) bukkitEntity).getHandle().aX;
        }
        return ((CraftEntity) bukkitEntity).getHandle().dM();
    }

    @Override
    public void setHeadYaw(final org.bukkit.entity.Entity bukkitEntity, final float headYaw) {
        ((CraftEntity) bukkitEntity).getHandle().r(headYaw);
    }

    // Clients learn of the change only through the metadata packet that sendMetadata sends
    // straight after.
    @Override
    public void setSilent(final org.bukkit.entity.Entity bukkitEntity, final boolean silent) {
        ((CraftEntity) bukkitEntity).getHandle().k(silent);
        this.sendMetadata(bukkitEntity);
    }

    // Sends a snapshot built from the handle's au().c() under its id ar(), first through the chunk
    // provider's a field and then through PacketSender.broadcastTracked.
    @Override
    public void sendMetadata(final org.bukkit.entity.Entity bukkitEntity) {
        final net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity) bukkitEntity).getHandle();
        final PacketPlayOutEntityMetadata metadataPacket = new PacketPlayOutEntityMetadata(nmsEntity.ar(), nmsEntity.au().c());
        ((ChunkProviderServer) nmsEntity.dW().R()).a.a(nmsEntity, metadataPacket);
        PacketSender.getSender().broadcastTracked(nmsEntity, metadataPacket);
    }

    @Override
    public void setMaxHealth(final org.bukkit.entity.Entity bukkitEntity, final float maxHealth) {
        ((CraftLivingEntity) bukkitEntity).getHandle().g(GenericAttributes.B).a(maxHealth);
    }

    // Centres the box on the entity's current x and z and grows it upward from its feet; at
    // location (10, 64, 10) with sizes 2, 3, 2 the box spans 9 to 11, 64 to 67 and 9 to 11.
    @Override
    public void setHitbox(final org.bukkit.entity.Entity entity, final double hitboxX, final double hitboxY, final double hitboxZ) {
        ((CraftEntity) entity).getHandle().a(new AxisAlignedBB(entity.getLocation().getX() - hitboxX / 2.0, entity.getLocation().getY(), entity.getLocation().getZ() - hitboxZ / 2.0, entity.getLocation().getX() + hitboxX / 2.0, entity.getLocation().getY() + hitboxY, entity.getLocation().getZ() + hitboxZ / 2.0));
    }

    // Arguments arrive grouped per axis (minX, maxX, minY, ...) and are reordered here into the
    // min corner followed by the max corner that AxisAlignedBB takes.
    @Override
    public void setBoundingBox(final org.bukkit.entity.Entity bukkitEntity, final double minX, final double maxX, final double minY, final double maxY, final double minZ, final double maxZ) {
        ((CraftEntity) bukkitEntity).getHandle().a(new AxisAlignedBB(minX, minY, minZ, maxX, maxY, maxZ));
    }

    // With preventChunkSectionUpdate set, this first does what detachFromLevel does, installing
    // EntityInLevelCallback.a on the handle, and only then moves the entity and applies yaw
    // through q.
    @Override
    public void teleport(final org.bukkit.entity.Entity entity, final double x, final double y, final double z, final float yaw, final float pitch, final boolean preventChunkSectionUpdate) {
        final net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity) entity).getHandle();
        if (preventChunkSectionUpdate) {
            nmsEntity.a(EntityInLevelCallback.a);
        }
        nmsEntity.a(x, y, z, yaw, pitch);
        nmsEntity.q(yaw);
    }

    @Override
    public void setPosition(final org.bukkit.entity.Entity bukkitEntity, final double x, final double y, final double z) {
        ((CraftEntity) bukkitEntity).getHandle().h(x, y, z);
    }

    // Replaces the handle's level callback with EntityInLevelCallback.a; teleport does the same
    // when its flag is set.
    @Override
    public void detachFromLevel(final org.bukkit.entity.Entity bukkitEntity) {
        final net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity) bukkitEntity).getHandle();
        nmsEntity.a(EntityInLevelCallback.a);
    }

    @Override
    public void setAware(final Mob mob, final boolean aware) {
        ((CraftMob) mob).getHandle().aware = aware;
    }

    // Builds a new EntitySize from the width and height, the handle's cS() value and attachments
    // derived from the same width and height, then writes it into the reflected field.
    @Override
    public void setDimensions(final org.bukkit.entity.Entity entity, final float width, final float height) {
        if (this.dimensionsField != null) {
            final net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity) entity).getHandle();
            ReflectionUtil.setFieldValue(this.dimensionsField, nmsEntity, new EntitySize(width, height, nmsEntity.cS(), EntityAttachments.a(width, height), true));
            nmsEntity.b(nmsEntity.du());
            return;
        }
        // Reached only when the reflective lookup at construction found no EntitySize field on
        // Entity.
        throw new RuntimeException("Can't set entity dimensions");
    }

    @Override
    public boolean isMob(final org.bukkit.entity.Entity bukkitEntity) {
        return bukkitEntity instanceof CraftMob;
    }

    // Removes the entity from one player's view only; the server-side entity is untouched.
    @Override
    public void hideEntity(final Player player, final int entityId) {
        final PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(new int[]{entityId});
        PacketSender.getSender().sendDestroy(player, destroyPacket);
    }

    // Accepts any number of ids in one packet; an empty call still builds and sends a packet with
    // no ids.
    @Override
    public void hideEntities(final Player player, final int... entityId) {
        final PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(entityId);
        PacketSender.getSender().sendDestroy(player, destroyPacket);
    }

    // Returns null in three cases: the reflected method was never found, the projectile is not a
    // CraftArrow, or the reflective call fails, in which case the stack trace is printed.
    @Override
    public org.bukkit.inventory.ItemStack getPickupItem(final Projectile projectile) {
        if (NmsEntityBridge.pickupItemMethod == null) {
            return null;
        }
        if (projectile instanceof CraftArrow) {
            try {
                final EntityTippedArrow abstractArrow = ((org.bukkit.craftbukkit.v1_21_R2.entity.CraftArrow) projectile).getHandle();
                // The result is converted to a Bukkit copy, so changes to the returned stack do
                // not reach the arrow.
                return CraftItemStack.asBukkitCopy((net.minecraft.world.item.ItemStack) NmsEntityBridge.pickupItemMethod.invoke(abstractArrow));
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    // Hands the status byte to the handle's level via dW().a together with the entity.
    @Override
    public void sendEntityStatus(final org.bukkit.entity.Entity entity, final byte status) {
        final net.minecraft.world.entity.Entity nmsEntity = ((CraftEntity) entity).getHandle();
        nmsEntity.dW().a(nmsEntity, status);
    }

    // Creates a shulker that exists only in this method and in packets: it is positioned and
    // configured, described to nearby clients, and its id returned so callers can later remove it,
    // for example with hideEntity.
    @Override
    public int spawnShulker(final Location location) {
        final WorldServer world = ((CraftWorld) location.getWorld()).getHandle();
        final EntityShulker shulker = new EntityShulker(net.minecraft.world.entity.EntityTypes.bc, world);
        shulker.a_(location.getX(), location.getY(), location.getZ());
        shulker.k(true);
        shulker.f(true);
        shulker.n(true);
        shulker.h(Vec3D.c);
        shulker.j(true);
        // Spawn data is taken from the freshly configured shulker, and the spawn packet goes out
        // before the metadata packet so the client already knows the id the metadata refers to.
        final PacketPlayOutSpawnEntity addEntityPacket = new PacketPlayOutSpawnEntity(shulker.ar(), shulker.cG(), shulker.dv().a(), shulker.dv().b(), shulker.dv().c(), shulker.dO(), shulker.cA(), shulker.aq(), 0, shulker.dz(), shulker.cA());
        final List<DataWatcher.c<?>> data = (List<DataWatcher.c<?>>) shulker.au().b();
        final PacketPlayOutEntityMetadata metadataPacket = new PacketPlayOutEntityMetadata(shulker.ar(), (List) data);
        // Only players in the shulker's world whose f(shulker) is below 128 receive the packets;
        // players who arrive later never see this shulker.
        for (final EntityPlayer player : (List<EntityPlayer>) (List) world.y()) {
            if (player.f(shulker) < 128.0f) {
                player.f.b(addEntityPacket);
                player.f.b(metadataPacket);
            }
        }
        return shulker.ar();
    }

    // Writes 1.0 as the base of the GenericAttributes.s attribute on the server-side entity before
    // reading the attributes, so the packet carries that value to the given player.
    @Override
    public void sendAttributeUpdate(final Player player, final LivingEntity entity) {
        final EntityLiving entityLiving = ((CraftLivingEntity) entity).getHandle();
        entityLiving.g(GenericAttributes.s).a(1.0);
        final PacketPlayOutUpdateAttributes attributePacket = new PacketPlayOutUpdateAttributes(entityLiving.ar(), entityLiving.eY().c());
        PacketSender.getSender().sendDestroy(player, attributePacket);
    }

    @Override
    public void setInvisibleInPacket(final PacketEvent event, final boolean invisible) {
        final PacketContainer packetContainer = event.getPacket();
        final org.bukkit.entity.Entity bukkitEntity = (org.bukkit.entity.Entity) packetContainer.getEntityModifier(event.getPlayer().getWorld()).read(0);
        // Packets whose entity cannot be resolved in the receiving player's world pass through
        // unchanged.
        if (bukkitEntity == null) {
            return;
        }
        // Assumes a living entity; any other entity in a metadata packet would fail this cast.
        final EntityLiving entityLiving = ((CraftLivingEntity) bukkitEntity).getHandle();
        final PacketPlayOutEntityMetadata packet = (PacketPlayOutEntityMetadata) packetContainer.getHandle();
        final List<DataWatcher.c<?>> items = (List<DataWatcher.c<?>>) packet.e();
        // Packets with no entries are left alone, so the flag is injected only into packets that
        // already carry data.
        if (items.isEmpty()) {
            return;
        }
        // Starts from the server's current flags byte, so only bit 5 changes; with a current value
        // of 1 and invisible set, the entry carries 33.
        final DataWatcher.c<?> newEntryData = DataWatcher.c.a(this.sharedFlagsAccessor, withFlag(invisible, (byte) entityLiving.au().a(this.sharedFlagsAccessor), 5));
        // Replace the existing entry with id 0, or append one if the packet has none
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).a() == 0) {
                try {
                    items.set(i, newEntryData);
                    return;
                } catch (UnsupportedOperationException exception) {
                    final List<DataWatcher.c<?>> newCopiedList = new ArrayList<>(packet.e());
                    newCopiedList.set(i, newEntryData);
                    event.setPacket(new PacketContainer(packetContainer.getType(), new PacketPlayOutEntityMetadata(entityLiving.ar(), newCopiedList)));
                    return;
                }
            }
        }
        try {
            items.add(newEntryData);
        } catch (UnsupportedOperationException exception) {
            final List<DataWatcher.c<?>> newCopiedList = new ArrayList<>(items);
            newCopiedList.add(newEntryData);
            event.setPacket(new PacketContainer(packetContainer.getType(), new PacketPlayOutEntityMetadata(entityLiving.ar(), newCopiedList)));
        }
    }

    // Sends a one-entry metadata packet to players tracking the entity; the handle's own flags
    // byte is read but never written, so the server and other code still see the old value.
    @Override
    public void setInvisible(final LivingEntity entity, final boolean invisible) {
        final net.minecraft.world.entity.EntityLiving entityLiving = ((CraftLivingEntity) entity).getHandle();
        final PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata(entityLiving.ar(), List.of(DataWatcher.c.a(this.sharedFlagsAccessor, withFlag(invisible, (byte) entityLiving.au().a(this.sharedFlagsAccessor), 5))));
        PacketSender.getSender().broadcastTracked(entityLiving, packet);
    }

    // Sets or clears the given bit of the flags byte.
    private byte withFlag(final boolean invisible, final byte currentValue, final int bitNumber) {
        // Bit 5 gives the mask 32: setting on 1 yields 33, clearing on 33 yields 1, and bits
        // outside the mask are kept.
        if (invisible) {
            return (byte) (currentValue | 1 << bitNumber);
        }
        return (byte) (currentValue & ~(1 << bitNumber));
    }

    // Sends the prebuilt equipmentPairs list, in which every slot holds defaultArrowItem, rather
    // than the player's real items; the same packet goes out through PacketSender, the chunk
    // provider and the player's own connection f.
    @Override
    public void sendEquipment(final Player player) {
        final net.minecraft.server.level.EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        final PacketPlayOutEntityEquipment equipmentPacket = new PacketPlayOutEntityEquipment(player.getEntityId(), (List) NmsEntityBridge.equipmentPairs);
        PacketSender.send(equipmentPacket, true);
        ((ChunkProviderServer) nmsPlayer.dW().R()).a.a(nmsPlayer, equipmentPacket);
        nmsPlayer.f.b(equipmentPacket);
    }

    // Reads each slot's current item from the handle, so unlike sendEquipment this shows what the
    // player really wears, to trackers through the chunk provider and to the player through f.
    @Override
    public void sendFullEquipment(final Player player) {
        final net.minecraft.server.level.EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        final List pairs = new ArrayList();
        for (final EnumItemSlot equipmentSlot : EnumItemSlot.values()) {
            final ItemStack itemStack = nmsPlayer.a(equipmentSlot);
            pairs.add(new Pair(equipmentSlot, itemStack));
        }
        final PacketPlayOutEntityEquipment equipmentPacket = new PacketPlayOutEntityEquipment(player.getEntityId(), (List) pairs);
        ((ChunkProviderServer) nmsPlayer.dW().R()).a.a(nmsPlayer, equipmentPacket);
        nmsPlayer.f.b(equipmentPacket);
    }

    // Writes the handle's data into a new empty NBTTagCompound via f, then lets
    // SpawnerTileBlock2.matchesNbtPath test it against the predicate; the entity must be a
    // CraftLivingEntity.
    @Override
    public boolean matchesNbt(final org.bukkit.entity.Entity entity, final NbtPredicate predicate) {
        EntityLiving nmsEntity = ((CraftLivingEntity) entity).getHandle();
        NBTTagCompound tag = new NBTTagCompound();
        nmsEntity.f(tag);
        return SpawnerTileBlock2.matchesNbtPath(tag, predicate);
    }

    // Returns false for non-mobs and for mobs with no target or a dead one; otherwise it looks
    // only at which goal classes the mob holds, not at whether one is running.
    @Override
    public boolean isAttackingMelee(final org.bukkit.entity.Entity entity) {
        if (!(entity instanceof Mob)) {
            return false;
        }
        final Mob mob = (Mob) entity;
        final LivingEntity target = mob.getTarget();
        if (target == null || target.isDead()) {
            return false;
        }
        // Arrow and crossbow attack goals count as well as melee ones, so a ranged attacker with a
        // live target also yields true.
        return ((CraftMob) entity).getHandle().bT.b().stream().anyMatch(wrappedGoal -> {
            final PathfinderGoal goal = wrappedGoal.k();
            return goal instanceof PathfinderGoalMeleeAttack || goal instanceof PathfinderGoalArrowAttack || goal instanceof PathfinderGoalCrossbowAttack;
        });
    }

    // Resolves the key through its string form; an attribute the entity does not have makes this a
    // no-op.
    @Override
    public void setAttributeBase(final LivingEntity entity, final NamespacedKey attributeKey, final double baseValue) {
        AttributeInstance attribute = entity.getAttribute(CraftAttribute.stringToBukkit(attributeKey.toString()));
        if (attribute == null) {
            return;
        }
        attribute.setBaseValue(baseValue);
    }

    // Returns null for anything that is not a CraftMob; the returned location keeps the entity's
    // current yaw and pitch.
    @Override
    public Location getLastKnownLocation(final LivingEntity entity) {
        if (!(entity instanceof CraftMob)) {
            return null;
        }
        final EntityInsentient handle = ((CraftMob) entity).getHandle();
        // A position of exactly 0, 0, 0 from H() counts as no known location, so a real target
        // point at the origin also yields null.
        if (handle.H().e() == 0.0 && handle.H().f() == 0.0 && handle.H().g() == 0.0) {
            return null;
        }
        // When O_() is present and bL() holds, its bF() coordinates take precedence over H().
        if (handle.O_() != null && handle.O_().bL()) {
            return new Location(entity.getWorld(), handle.O_().bF().d, handle.O_().bF().e, handle.O_().bF().f, entity.getLocation().getYaw(), entity.getLocation().getPitch());
        }
        return new Location(entity.getWorld(), handle.H().e(), handle.H().f(), handle.H().g(), entity.getLocation().getYaw(), entity.getLocation().getPitch());
    }

    // A null or non-Craft entity fails the instanceof test and yields false.
    @Override
    public boolean isFalling(final @UnknownNullability LivingEntity entity) {
        if (!(entity instanceof CraftLivingEntity)) {
            return false;
        }
        final EntityLiving nms = ((CraftLivingEntity) entity).getHandle();
        // True when bn is set, or when aJ() is false and the y component of dz() is below -0.08; a
        // y value of -0.05 does not count, -0.1 does.
        return nms.bn || (!nms.aJ() && nms.dz().e < -0.08);
    }

    // Raw map filled only by the static initializer, from Bukkit EntityType to MobCategory.
    static Map categoryByType;

    // Types missing from the registry scan give null rather than MISC.
    @Override
    public MobCategory getCategory(final org.bukkit.entity.EntityType entityType) {
        return (MobCategory) NmsEntityBridge.categoryByType.getOrDefault(entityType, null);
    }

    // Only entities whose handle implements IEntityAngerable can be angry; the check passes the
    // other entity together with that entity's own world.
    @Override
    public boolean isAngryAt(final LivingEntity entity, final LivingEntity anger) {
        if (((CraftLivingEntity) entity).getHandle() instanceof IEntityAngerable) {
            final EntityLiving livingNmsAngry = (EntityLiving) ((CraftLivingEntity) entity).getHandle();
            final EntityLiving livingNmsAngering = (EntityLiving) ((CraftLivingEntity) anger).getHandle();
            return ((IEntityAngerable) livingNmsAngry).a(livingNmsAngering, livingNmsAngering.dW().getMinecraftWorld());
        }
        return false;
    }

    // Returns null for a non-CraftWorld or when the world's handle finds no entity for the UUID.
    @Override
    @Nullable
    public org.bukkit.entity.Entity getEntityByUuid(@NotNull final World world, final UUID uuid) {
        if (world instanceof CraftWorld craftWorld) {
            Entity byUuid = craftWorld.getHandle().a(uuid);
            if (byUuid == null) return null;
            return byUuid.getBukkitEntity();
        }
        return null;
    }

    // Same lookup as getEntityByUuid but by numeric id, with null in the same two cases.
    @Override
    @Nullable
    public org.bukkit.entity.Entity getEntityById(@NotNull final World world, final int entityId) {
        if (world instanceof CraftWorld craftWorld) {
            Entity byId = craftWorld.getHandle().a(entityId);
            if (byId == null) return null;
            return byId.getBukkitEntity();
        }
        return null;
    }
}
