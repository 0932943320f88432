/*
 * Bridges Bukkit entities to the server's internal entity handles and packets, covering rotation,
 * hitboxes, metadata flags, equipment, attributes and lookups. Most methods cast the Bukkit object
 * to its CraftBukkit type and take its handle. They then either change the handle or build a
 * packet that goes to one player, or goes through PacketSender and the chunk provider's tracker to
 * everyone watching. Class loading fills a shared placeholder equipment list, finds the arrow
 * pickup method by reflection and maps each registered entity type to a MobCategory, while the
 * constructor finds the size field and the shared-flags data key. applyFlagToPacket and
 * sendFlagUpdate both set or clear bit 5 of that flags byte: the first rewrites an outgoing
 * metadata packet, the second sends a new one.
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
import java.util.Set;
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
import net.minecraft.world.entity.ai.goal.PathfinderGoalWrapped;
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
import org.bukkit.craftbukkit.v1_20_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R4.attribute.CraftAttribute;
import org.bukkit.craftbukkit.v1_20_R4.entity.CraftArrow;
import org.bukkit.craftbukkit.v1_20_R4.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_20_R4.entity.CraftEntityType;
import org.bukkit.craftbukkit.v1_20_R4.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_20_R4.entity.CraftMob;
import org.bukkit.craftbukkit.v1_20_R4.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R4.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

public class EntityNmsBridge implements EntityBridge {
    static ItemStack placeholderStack = Items.a.w();
    /**
     * Raw list of slot/stack pairs, one per EnumItemSlot value, filled once in the static block
     * and shared by every sendEquipment call.
     */
    static List emptyEquipment = new ArrayList();
    /**
     * Set in the static block; it stays null when the reflective lookup fails, and getPickupItem
     * then always returns null.
     */
    static Method pickupItemMethod;

    @Override
    public void setHeadYaw( Entity target, float yaw) {
        final net.minecraft.world.entity.Entity e = ((CraftEntity) target).getHandle();
        if (e.dF() == yaw) {
            return;
        }
        e.r(yaw);
        if (target.getType() != EntityType.ARMOR_STAND) {
            final PacketContainer packet = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.ENTITY_HEAD_ROTATION);
            packet.getIntegers().write(0, target.getEntityId());
            // Degrees are scaled to 256 steps per turn and narrowed to a byte: 90 gives 64, 180
            // gives 128 and 270 gives 192, which wraps to -64 in the signed byte.
            packet.getBytes().write(0, (byte)(yaw * 256.0f / 360.0f));
            for (final Player player : ProtectionChecks.getNearbyPlayers(target.getLocation(), 25)) {
                PacketSender.sendProtocolPacket(player, packet);
            }
        }
    }

    @Override
    public float getRotation( Entity e) {
        return (((CraftEntity)e).getHandle()).cs();
    }

    @Override
    public float getBodyYaw( Entity e) {
        // Living entities report the living handle's aY field; others fall back to the same getter
        // that setHeadYaw compares against.
        if (e instanceof LivingEntity) {
            return (float) ((CraftLivingEntity)e).getHandle().aY;
        }
        return ((CraftEntity)e).getHandle().dF();
    }

    @Override
    public void setYaw( Entity e, float yaw) {
        ((CraftEntity)e).getHandle().o(yaw);
    }

    @Override
    public void setFlagAndSend( Entity e, boolean flag) {
        ((CraftEntity)e).getHandle().k(flag);
        sendMetadata(e);
    }

    @Override
    public void sendMetadata( Entity e) {
        final CraftEntity entity = (CraftEntity)e;
        final net.minecraft.world.entity.Entity handle = entity.getHandle();
        final PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata(handle.al(), handle.ap().c());
        ((ChunkProviderServer) handle.dP().N()).a.a(handle, packet);
        PacketSender.getInstance().sendEntityPacket(handle, packet);
    }

    @Override
    public void setAttributeValue( Entity e, float value) {
        ((CraftLivingEntity)e).getHandle().f(GenericAttributes.v).a(value);
    }

    @Override
    public void setHitbox( Entity e, double offsetX, double offsetY, double offsetZ) {
        ((CraftEntity)e).getHandle().a(new AxisAlignedBB(e.getLocation().getX() - offsetX / 2.0, e.getLocation().getY(), e.getLocation().getZ() - offsetZ / 2.0, e.getLocation().getX() + offsetX / 2.0, e.getLocation().getY() + offsetY, e.getLocation().getZ() + offsetZ / 2.0));
    }

    @Override
    public void setBoundingBox( Entity bukkitEntity, double minX, double maxX, double minY, double maxY, double minZ, double maxZ) {
        ((CraftEntity)bukkitEntity).getHandle().a(new AxisAlignedBB(minX, minY, minZ, maxX, maxY, maxZ));
    }

    @Override
    public void teleport( Entity target,  double x,  double y,  double z,  float yaw,  float pitch, boolean resetCallback) {
        CraftEntity craftEntity = (CraftEntity) target;
        net.minecraft.world.entity.Entity e = craftEntity.getHandle();
        if (resetCallback) {
            e.a(EntityInLevelCallback.a);
        }
        e.a(x, y, z, yaw, pitch);
        e.n(yaw);
    }

    @Override
    public void setPosition( Entity target, double x, double y, double z) {
        final net.minecraft.world.entity.Entity entity = ((CraftEntity) target).getHandle();
        entity.h(x, y, z);
    }

    @Override
    public void clearLevelCallback( Entity target) {
        final net.minecraft.world.entity.Entity entity = ((CraftEntity) target).getHandle();
        entity.a(EntityInLevelCallback.a);
    }

    @Override
    public void setAware( Mob mob, boolean aware) {
        ((CraftMob) mob).getHandle().aware = aware;
    }

    @Override
    public void setDimensions( Entity target, float hitBoxWidth, float hitBoxHeight) {
        if (this.sizeField != null) {
            CraftEntity craftEntity = (CraftEntity) target;
            final net.minecraft.world.entity.Entity entity = craftEntity.getHandle();
            ReflectionUtil.setField(this.sizeField, entity, new EntitySize(hitBoxWidth, hitBoxHeight, entity.cL(), EntityAttachments.a(hitBoxWidth, hitBoxHeight), true));
            entity.b(entity.dn());
        }
        else {
            throw new RuntimeException("Can't set entity dimensions");
        }
    }

    @Override
    public boolean isMob( Entity entity) {
        return entity instanceof CraftMob;
    }

    @Override
    public void destroyEntity( Player player, int entityId) {
        final PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(new int[]{entityId});
        PacketSender.getInstance().sendPacket(player, packet);
    }

    @Override
    public void destroyEntities( Player player, int...entityIds) {
        final PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(entityIds);
        PacketSender.getInstance().sendPacket(player, packet);
    }

    @Override
    public org.bukkit.inventory.ItemStack getPickupItem( Projectile arrow) {
        if (pickupItemMethod == null) {
            return null;
        }
        if (arrow instanceof CraftArrow) {
            try {
                final CraftArrow craftArrow = (CraftArrow)arrow;
                final EntityTippedArrow entityArrow = craftArrow.getHandle();
                // The method was found on EntityArrow in the static block and is invoked here on
                // the tipped-arrow handle.
                final ItemStack nmsItemStack = (ItemStack)pickupItemMethod.invoke(entityArrow);
                return (org.bukkit.inventory.ItemStack) CraftItemStack.asBukkitCopy(nmsItemStack);
            }
            catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    public void sendEntityStatus( Entity entity, byte status) {
        ((CraftEntity) entity).getHandle().dP().a(((CraftEntity) entity).getHandle(), status);
    }

    @Override
    public int spawnShulker( Location loc) {
        final WorldServer nmsWorld = ((CraftWorld) loc.getWorld()).getHandle();
        final EntityShulker shulker = new EntityShulker(EntityTypes.aK, nmsWorld);

        shulker.a_(loc.getX(), loc.getY(), loc.getZ());

        // All five setters run before the packets are built, so the metadata list taken below
        // already holds their values.
        shulker.k(true);
        shulker.f(true);
        shulker.n(true);
        shulker.h(Vec3D.b);
        shulker.j(true);

        PacketPlayOutSpawnEntity spawnPacket = new PacketPlayOutSpawnEntity(shulker);
        List<DataWatcher.c<?>> dataWatcherItemsList = shulker.ap().b();

        PacketPlayOutEntityMetadata metadataPacket = new PacketPlayOutEntityMetadata(shulker.al(), dataWatcherItemsList);

        final List<EntityPlayer> players = nmsWorld.x();
        for (EntityPlayer player : players) {
            if (player.f(shulker) < 128) {
                player.c.b(spawnPacket);
                player.c.b(metadataPacket);
            }
        }

        return shulker.al();
    }

    @Override
    public void sendAttributes(Player p, LivingEntity entity) {
        EntityLiving e = ((CraftLivingEntity) entity).getHandle();

        e.f(GenericAttributes.q).a(1);
        PacketPlayOutUpdateAttributes attributePackets = new PacketPlayOutUpdateAttributes(e.al(), e.eW().b());

        PacketSender.getInstance().sendPacket(p, attributePackets);
    }
    
    /**
     * The Entity field of type EntitySize, found in the constructor; when it is null,
     * setDimensions throws.
     */
    Field sizeField;
    /**
     * Value of the field at index 0 among Entity's DataWatcherObject fields. Both flag methods set
     * or clear bit 5 of the byte stored under this key.
     */
    DataWatcherObject<Byte> sharedFlags;

    public EntityNmsBridge() {
        this.sizeField = ReflectionUtil.findField(net.minecraft.world.entity.Entity.class, EntitySize.class);
        this.sharedFlags = (DataWatcherObject<Byte>)ReflectionUtil.getFieldValue((Class)net.minecraft.world.entity.Entity.class, DataWatcherObject.class, 0);
    }

    @Override
    public void applyFlagToPacket(PacketEvent event, boolean flag) {
        PacketContainer packet = event.getPacket();
        
        org.bukkit.entity.Entity bukkitEntity = (org.bukkit.entity.Entity) packet.getEntityModifier(event.getPlayer().getWorld()).read(0);

        if(bukkitEntity == null) {
            return;
        }

        EntityLiving entity = ((CraftLivingEntity) bukkitEntity).getHandle();

        PacketPlayOutEntityMetadata packetMetadata = (PacketPlayOutEntityMetadata) packet.getHandle();

        List<DataWatcher.c<?>> watchedObjects = packetMetadata.e();
        if(watchedObjects.isEmpty()) {
            return;
        }

        // The entry starts from the entity's current flags byte. For example, 0x01 with flag true
        // becomes 0x21, and 0x21 with flag false becomes 0x01.
        DataWatcher.c<Byte> flagsObject = DataWatcher.c.a(sharedFlags, setBit(flag,entity.ap().a(sharedFlags), 5));

        for(int i=0; i < watchedObjects.size(); i++) {
            // The first entry whose a() is 0 is replaced, then the method returns; later entries
            // are never checked.
            if(watchedObjects.get(i).a() == 0) {
                try {
                    watchedObjects.set(i, flagsObject);
                }catch(UnsupportedOperationException exception){
                    // the packet's list may be immutable: a new packet carries the changed copy
                    List<DataWatcher.c<?>> newList = new ArrayList<>(packetMetadata.e());
                    newList.set(i, flagsObject);
                    event.setPacket(new PacketContainer(packet.getType(), new PacketPlayOutEntityMetadata(entity.al(), newList)));
                }

                return;
            }
        }

        // No flags entry was found, so one is appended to the packet's own list, or to a copy
        // that a new packet carries when that list is immutable.
        try {
            watchedObjects.add(flagsObject);
        }catch(UnsupportedOperationException exception){
            List<DataWatcher.c<?>> newList = new ArrayList<>(watchedObjects);
            newList.add(flagsObject);
            event.setPacket(new PacketContainer(packet.getType(), new PacketPlayOutEntityMetadata(entity.al(), newList)));
        }
    }

    @Override
    public void sendFlagUpdate(LivingEntity livingentity, boolean flag) {
        EntityLiving entity = ((CraftLivingEntity) livingentity).getHandle();

        PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata(entity.al(),
                List.of(DataWatcher.c.a(sharedFlags, setBit(flag, entity.ap().a(sharedFlags), 5)))
        );

        PacketSender.getInstance().sendEntityPacket(entity, packet);
    }

    /**
     * Sets or clears one bit with a shifted mask; bit 5 gives mask 0x20. Setting bit 7 on 0 yields
     * (byte) 128, which is -128.
     */
    private byte setBit(boolean value, byte flags, int bit) {
        if(value) {
            flags = (byte) (flags | (1 << bit));
        }else {
            flags = (byte) (flags & ~(1 << bit));
        }
        return flags;
    }

    /**
     * Filled once by the static block; getCategory reads it and never writes to it.
     */
    static Map<EntityType, MobCategory> categoryByType;

    static {
        // Static initializers run in textual order, so placeholderStack is already set when this
        // loop pairs it with every slot.
        for (final EnumItemSlot slot : EnumItemSlot.values()) {
            EntityNmsBridge.emptyEquipment.add(new Pair((Object)slot, (Object)EntityNmsBridge.placeholderStack));
        }
        // Takes the first method on EntityArrow that returns ItemStack. A failed lookup is only
        // logged, so class loading still succeeds.
        pickupItemMethod = ReflectionUtil.findMethod(EntityArrow.class, ItemStack.class, 0);
        if (EntityNmsBridge.pickupItemMethod == null) {
            PluginLog.error("Failed to find AbstractArrow getPickupItem method.");
        }
        categoryByType = new HashMap<EntityType, MobCategory>();
        // Each registered type is put under its Bukkit type; categories a to g get their own
        // MobCategory and anything else gets MISC. If two types map to the same Bukkit type, the
        // later one overwrites the earlier.
        BuiltInRegistries.g.forEach(mobType -> {
            EntityType bukkitType = CraftEntityType.minecraftToBukkit(mobType);
            switch(mobType.f()) {
                case a:{
                    categoryByType.put(bukkitType, MobCategory.MONSTER);
                    break;
                }
                case b:{
                    categoryByType.put(bukkitType, MobCategory.CREATURE);
                    break;
                }
                case c:{
                    categoryByType.put(bukkitType, MobCategory.AMBIENT);
                    break;
                }
                case d:{
                    categoryByType.put(bukkitType, MobCategory.AXOLOTLS);
                    break;
                }
                case e:{
                    categoryByType.put(bukkitType, MobCategory.UNDERGROUND_WATER_CREATURE);
                    break;
                }
                case f:{
                    categoryByType.put(bukkitType, MobCategory.WATER_CREATURE);
                    break;
                }
                case g:{
                    categoryByType.put(bukkitType, MobCategory.WATER_AMBIENT);
                    break;
                }
                default:{
                    categoryByType.put(bukkitType, MobCategory.MISC);
                    break;
                }
            }
        });
    }

    @Override
    public void sendEquipment( Player player) {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        final PacketPlayOutEntityEquipment equipmentPacket = new PacketPlayOutEntityEquipment(player.getEntityId(), EntityNmsBridge.emptyEquipment);
        PacketSender.markPacket(equipmentPacket, true);

        ((ChunkProviderServer) (entityPlayer.dP().N())).a.a(entityPlayer, equipmentPacket);
        entityPlayer.c.b(equipmentPacket);
    }

    @Override
    public void sendAllEquipment( Player player) {
        final EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        List<Pair<EnumItemSlot, ItemStack>> equipmentList = new ArrayList<>();
        for (final EnumItemSlot slot : EnumItemSlot.values()) {
            final ItemStack equipmentItemStack = entityPlayer.a(slot);
            equipmentList.add(new Pair((Object)slot, (Object)equipmentItemStack));
        }
        final PacketPlayOutEntityEquipment equipmentPacket = new PacketPlayOutEntityEquipment(player.getEntityId(), equipmentList);
        ((ChunkProviderServer) (entityPlayer.dP().N())).a.a(entityPlayer, equipmentPacket);
        entityPlayer.c.b(equipmentPacket);
    }

    @Override
    public boolean matchesNbt( Entity target,  NbtPredicate predicate) {
        final EntityLiving handle = ((CraftLivingEntity) target).getHandle();
        NBTTagCompound tag = new NBTTagCompound();
        handle.f(tag);
        return SpawnerTileBlock.compoundMatches(tag, predicate);
    }

    @Override
    public boolean isMeleeAttacking( Entity entity) {
        if (entity instanceof Mob) {
            final Mob mob = (Mob)entity;
            final LivingEntity target = mob.getTarget();
            if (target == null || target.isDead()) {
                return false;
            }
            Set<PathfinderGoalWrapped> goals = ((CraftMob) entity).getHandle().bS.b();
            return goals.stream().anyMatch(g -> {
                PathfinderGoal goal = g.k();
                return goal instanceof PathfinderGoalMeleeAttack
                    || goal instanceof PathfinderGoalArrowAttack
                    || goal instanceof PathfinderGoalCrossbowAttack;
            });
        }
        return false;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void setAttributeBase( LivingEntity entity,  NamespacedKey key, double newBaseValue) {
        AttributeInstance instance = entity.getAttribute(CraftAttribute.stringToBukkit(key.toString()));
        // An attribute the entity lacks yields a null instance, and the call then does nothing.
        if(instance == null) return;
        instance.setBaseValue(newBaseValue);
    }

    @Override
    public Location getPosition( LivingEntity entity) {
        if(!(entity instanceof CraftMob)) return null;
        EntityInsentient e = ((CraftMob)entity).getHandle();

        if(e.G().e() == 0 && e.G().f() == 0 && e.G().g() == 0 ) return null;

        if(e.p() != null && e.p().bD()) {
            return new Location(entity.getWorld(), e.p().bx().c, e.p().bx().d, e.p().bx().e, entity.getLocation().getYaw(), entity.getLocation().getPitch());
        }

        return new Location(entity.getWorld(), e.G().e(), e.G().f(), e.G().g(), entity.getLocation().getYaw(), entity.getLocation().getPitch());
    }

    @Override
    public boolean isFalling(@UnknownNullability LivingEntity entity) {
        if(!(entity instanceof CraftLivingEntity)) return false;

        EntityLiving e = ((CraftLivingEntity) entity).getHandle();
        return e.bn || (!e.aE() && e.ds().d < -0.08);
    }

    @Override
    public MobCategory getCategory(EntityType type) {
        return categoryByType.getOrDefault(type, null);
    }

    @Override
    public boolean isAngryAt(LivingEntity entity, LivingEntity target) {
        EntityLiving livingEntity = ((CraftLivingEntity) entity).getHandle();
        if(!(livingEntity instanceof IEntityAngerable)) return false;
        return ((IEntityAngerable) livingEntity).a_(((CraftLivingEntity) target).getHandle());
    }

    @Override
    public @Nullable Entity getEntityByUuid(@NotNull World world, UUID uuid) {
        if(!(world instanceof CraftWorld)) return null;
        net.minecraft.world.entity.Entity entity = ((CraftWorld) world).getHandle().a(uuid);
        if(entity == null) return null;
        return entity.getBukkitEntity();
    }

    @Override
    public @Nullable Entity getEntityById(@NotNull World world, int id) {
        if(!(world instanceof CraftWorld)) return null;
        net.minecraft.world.entity.Entity entity = ((CraftWorld) world).getHandle().a(id);
        if(entity == null) return null;
        return entity.getBukkitEntity();
    }
}
