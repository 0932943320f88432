/*
 * Lets plugin code read and change server-side entity state behind Bukkit entities by casting them
 * to their CraftBukkit handles, and builds entity packets sent through ProtocolLibrary,
 * PacketSender or a player's connection. Reflection results and lookup tables are resolved once
 * and kept in fields: a field of type EntitySize, a getter on EntityArrow, a flags accessor, an
 * all-slots equipment list and a category map. Static initializers run in source order, so
 * defaultStack is set before the equipment list that copies it is filled. Packet-rewriting methods
 * work on a PacketEvent in flight; the others build and send fresh packets.
 */
package itemsadder.packet;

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
import org.bukkit.craftbukkit.v1_21_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R1.attribute.CraftAttribute;
import org.bukkit.craftbukkit.v1_21_R1.entity.CraftArrow;
import org.bukkit.craftbukkit.v1_21_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R1.entity.CraftEntityType;
import org.bukkit.craftbukkit.v1_21_R1.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_21_R1.entity.CraftMob;
import org.bukkit.craftbukkit.v1_21_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R1.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

public class EntityBridgeImpl implements EntityBridge {

    /**
     * Item stack placed in every slot of equipmentList, so the list sent by hideEquipment holds
     * only this stack.
     */
    static ItemStack defaultStack = Items.a.w();

    @Override
    public void setHeadRotation(org.bukkit.entity.Entity bukkitEntity, float rotation) {

        // Returns early when dE() already equals the requested rotation, so an unchanged value
        // sends no packet.
        if(((CraftEntity) bukkitEntity).getHandle().dE() == rotation) return;

        ((CraftEntity) bukkitEntity).getHandle().t(rotation);

        // Armor stands still get the handle update above but no head-rotation packet.
        if(bukkitEntity.getType() == EntityType.ARMOR_STAND) return;

        PacketContainer headLookPacket = ProtocolLibrary.getProtocolManager().createPacket(com.comphenix.protocol.PacketType.Play.Server.ENTITY_HEAD_ROTATION);
        headLookPacket.getIntegers().write(0, bukkitEntity.getEntityId());
        // Maps degrees onto 256 steps per turn: 90 gives 64; 270 gives 192, which the byte cast
        // stores as -64.
        headLookPacket.getBytes().write(0, (byte)(int) (rotation * 256.0F / 360.0F));
        // Only players returned by ProtectionChecks.getNearbyPlayers for radius 25 around the
        // entity get the packet.
        for(Player player : ProtectionChecks.getNearbyPlayers(bukkitEntity.getLocation(), 25)) {
            PacketSender.sendProtocolPacket(player, headLookPacket);
        }

    }

    @Override
    public float getYaw(org.bukkit.entity.Entity entity) {
        return ((CraftEntity)entity).getHandle().ct();
    }

    @Override
    public float getHeadRotation(org.bukkit.entity.Entity entity) {
        // Living entities read the handle's aY field; every other entity falls back to dE(), the
        // same value setHeadRotation compares against.
        if(entity instanceof LivingEntity) {
            return ((CraftLivingEntity)entity).getHandle().aY;
        }
        return ((CraftEntity)entity).getHandle().dE();
    }

    @Override
    public void setPitch(org.bukkit.entity.Entity entity, float pitch) {
        ((CraftEntity)entity).getHandle().p(pitch);
    }

    @Override
    public void setInvulnerable(org.bukkit.entity.Entity bukkitEntity, boolean invulnerable) {
        ((CraftEntity)bukkitEntity).getHandle().k(invulnerable);
        // Resends metadata right after the change so viewers receive it without waiting for normal
        // syncing.
        updateMetadata(bukkitEntity);
    }

    @Override
    public void updateMetadata(org.bukkit.entity.Entity bukkitEntity) {
        Entity entity = ((CraftEntity)bukkitEntity).getHandle();

        // Builds the packet from the entity's current watched values as returned by ar().c().
        PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata(entity.an(), entity.ar().c());
        ((ChunkProviderServer)(entity.dO().N())).a.a(entity, packet);
        // Handed to the entity's tracker on the line above and also broadcast through
        // PacketSender.
        PacketSender.getInstance().broadcastPacket(entity, packet);
    }

    @Override
    public void setHeightAttribute(org.bukkit.entity.Entity bentity, float height) {
        ((CraftLivingEntity) bentity).getHandle().f(GenericAttributes.B).a(height);
    }

    /**
     * Box is centred on the entity's X and Z with its bottom at the entity's Y; at location (10,
     * 64, 10) with width 2, height 3, depth 1 it spans (9, 64, 9.5) to (11, 67, 10.5).
     */
    @Override
    public void setBoundingBox(org.bukkit.entity.Entity bukkitEntity, double width, double height, double depth) {
        ((CraftEntity)bukkitEntity).getHandle().a(new AxisAlignedBB(
                bukkitEntity.getLocation().getX() - width / 2,
                bukkitEntity.getLocation().getY(),
                bukkitEntity.getLocation().getZ() - depth / 2,
                bukkitEntity.getLocation().getX() + width / 2,
                bukkitEntity.getLocation().getY() + height,
                bukkitEntity.getLocation().getZ() + depth / 2
        ));
    }

    /**
     * Arguments come as x pair, y pair, z pair, but AxisAlignedBB takes all minimum-side values
     * first, so they are reordered here.
     */
    @Override
    public void setBoundingBoxCorners(org.bukkit.entity.Entity bukkitEntity, double xa, double xb, double ya, double yb, double za, double zb) {
        ((CraftEntity)bukkitEntity).getHandle().a(new AxisAlignedBB(xa, ya, za, xb, yb, zb));
    }


    @Override
    public void moveTo(org.bukkit.entity.Entity bukkitEntity, double xPos, double yPos, double zPos, float xRot, float yRot, boolean asPassenger) {
        Entity entity = ((CraftEntity)bukkitEntity).getHandle();
        // For passengers the level callback is replaced with EntityInLevelCallback.a before the
        // move, the same step clearLevelCallback performs alone.
        if (asPassenger) {
            entity.a(EntityInLevelCallback.a);
        }

        entity.a(xPos, yPos, zPos, xRot, yRot);
        // Applies xRot once more through o() after the position and rotation call.
        entity.o(xRot);
    }

    @Override
    public void setMotion(org.bukkit.entity.Entity bukkitEntity, double xMotion, double yMotion, double zMotion) {
        Entity entity = ((CraftEntity)bukkitEntity).getHandle();
        entity.h(xMotion, yMotion, zMotion);
    }

    @Override
    public void clearLevelCallback(org.bukkit.entity.Entity bukkitEntity) {
        Entity entity = ((CraftEntity)bukkitEntity).getHandle();
        entity.a(EntityInLevelCallback.a);
    }

    @Override
    public void setAware(Mob entity, boolean aware) {
        ((CraftMob)entity).getHandle().aware = aware;
    }

    /**
     * Found by its EntitySize type on Entity; stays null when no such field exists, and
     * setDimensions then throws.
     */
    Field dimensionsField = ReflectionUtil.findField(Entity.class, EntitySize.class);

    @Override
    public void setDimensions(org.bukkit.entity.Entity bukkitEntity, float width, float height) {
        if(dimensionsField != null) {
            Entity entity = ((CraftEntity)bukkitEntity).getHandle();
            // Keeps the entity's own cL() value as the third argument and derives attachments from
            // the new width and height.
            ReflectionUtil.setFieldValue(dimensionsField, entity, new EntitySize(width, height, entity.cL(), EntityAttachments.a(width, height), true));
            // Runs after the field write, passing the handle's dm() result to c().
            entity.c(entity.dm());
        } else {
            // Fails loudly instead of leaving the size unchanged without notice.
            throw new RuntimeException("Can't set entity dimensions");
        }
    }

    @Override
    public boolean isMob(org.bukkit.entity.Entity entity) {
        return entity instanceof CraftMob;

    }

    @Override
    public void destroyEntity(Player player, int entityId) {
        // Sent only to the given player; the entity itself is untouched on the server.
        PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(new int[]{entityId});
        PacketSender.getInstance().sendPacket(player, packet);
    }

    @Override
    public void destroyEntities(Player player, int... entityIds) {
        // Varargs: all ids go into one packet, and an empty call sends a packet with no ids.
        PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(entityIds);
        PacketSender.getInstance().sendPacket(player, packet);
    }

    static Method pickupItemMethod;
    static {
        // Looked up through ReflectionUtil by its ItemStack return type and index 0 on
        // EntityArrow.
        pickupItemMethod = ReflectionUtil.findMethod(EntityArrow.class, ItemStack.class, 0);
        if(pickupItemMethod == null) PluginLog.error("Failed to find AbstractArrow getPickupItem method.");
    }

    @Override
    public org.bukkit.inventory.ItemStack getPickupItem(Projectile topProjectile) {
        // Returns null when the lookup failed, when the projectile is not a CraftArrow, or when
        // the call throws (its stack trace is printed).
        if(pickupItemMethod == null) return null;
        if(topProjectile instanceof CraftArrow) {
            try {
                EntityTippedArrow nms = ((CraftArrow) topProjectile).getHandle();
                // Converted with asBukkitCopy, so the caller gets a Bukkit stack rather than the
                // server one.
                return CraftItemStack.asBukkitCopy((ItemStack) pickupItemMethod.invoke(nms));
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    public void broadcastEntityStatus(org.bukkit.entity.Entity bukkitEntity, byte status) {
        Entity entity = ((CraftEntity)bukkitEntity).getHandle();
        // Passes the status byte to the entity's level through a(entity, status).
        entity.dO().a(entity, status);
    }

    // Spawns a client-side only shulker for players within range and returns its entity id
    @Override
    public int spawnFakeShulker(Location location) {
        WorldServer world = ((CraftWorld)location.getWorld()).getHandle();
        EntityShulker shulker = new EntityShulker(EntityTypes.aK, world);
        shulker.a_(location.getX(), location.getY(), location.getZ());
        // These settings are applied to a shulker built only for its packets; it is not added to
        // the world here, so only its id and packets leave this method.
        shulker.k(true);
        shulker.f(true);
        shulker.n(true);
        shulker.i(Vec3D.b);
        shulker.j(true);
        // Position is taken from dn() after a_() placed it, and the velocity slot gets dr().
        PacketPlayOutSpawnEntity spawnPacket = new PacketPlayOutSpawnEntity(shulker.an(), shulker.cz(), shulker.dn().a(), shulker.dn().b(), shulker.dn().c(), shulker.dG(), shulker.ct(), shulker.am(), 0, shulker.dr(), shulker.ct());
        List packedItems = shulker.ar().b();
        PacketPlayOutEntityMetadata metadataPacket = new PacketPlayOutEntityMetadata(shulker.an(), packedItems);
        for(EntityPlayer player : world.x()) {
            // Only players in world.x() for which f(shulker) is below 128 receive the spawn and
            // metadata packets.
            if(player.f(shulker) < 128.0F) {
                player.c.b(spawnPacket);
                player.c.b(metadataPacket);
            }
        }
        // The returned id is the one a caller can later pass to destroyEntity to remove the client
        // copy.
        return shulker.an();
    }

    @Override
    public void sendAttributeUpdate(Player player, LivingEntity entity) {
        EntityLiving nms = ((CraftLivingEntity)entity).getHandle();
        // The a(1.0) call on this attribute runs before the packet is built, so eS().c() includes
        // its result.
        nms.f(GenericAttributes.s).a((double)1.0f);
        PacketPlayOutUpdateAttributes packet = new PacketPlayOutUpdateAttributes(nms.an(), nms.eS().c());
        // Only the given player receives it; nothing is broadcast.
        PacketSender.getInstance().sendPacket(player, packet);
    }

    /**
     * Built once for all slots of EnumItemSlot and reused for every hideEquipment call.
     */
    static List equipmentList = new ArrayList();
    static {
        for(EnumItemSlot slot : EnumItemSlot.values())
            equipmentList.add(new Pair(slot, defaultStack));

    }

    /**
     * Read once per instance through ReflectionUtil from a static DataWatcherObject of Entity at
     * index 0; shared by rewriteMetadataFlag and sendMetadataFlag.
     */
    DataWatcherObject flagsAccessor = (DataWatcherObject) ReflectionUtil.getStaticFieldValue(Entity.class, DataWatcherObject.class, 0);

    @Override
    public void rewriteMetadataFlag(PacketEvent event, boolean show) {
        PacketContainer packet = event.getPacket();
        // The packet's entity must resolve to a living entity, since it is cast to
        // CraftLivingEntity below; an unresolved entity leaves the packet as is.
        org.bukkit.entity.Entity entity = (org.bukkit.entity.Entity) packet.getEntityModifier(event.getPlayer().getWorld()).read(0);
        if(entity == null) return;
        EntityLiving nmsEntity = ((CraftLivingEntity)entity).getHandle();

        PacketPlayOutEntityMetadata meta = (PacketPlayOutEntityMetadata)packet.getHandle();
        List values = meta.e();
        // An empty value list is left untouched, so the flag byte is only injected into packets
        // that already carry data.
        if (values.isEmpty()) {
            return;
        }
        // Starts from the server's actual flag byte, so only bit 5 differs from what the entity
        // really has.
        byte real = (byte)nmsEntity.ar().a(flagsAccessor);
        real = applyFlag(show, real, 5);

        DataWatcher.c oldObj = DataWatcher.c.a(flagsAccessor, real);
        for(int i = 0; i < values.size(); i++) {
            if(((DataWatcher.c) values.get(i)).a() == 0) { //Index 0: Entity flags
                //This can be UnmodifiableArrayList
                try {
                    values.set(i, oldObj);
                }catch (UnsupportedOperationException e) {
                    // Fallback for an unmodifiable list: a copy gets the new entry and the event's
                    // packet is replaced with one built from it.
                    List editable = new ArrayList(meta.e());
                    editable.set(i, oldObj);
                    event.setPacket(new PacketContainer(packet.getType(), new PacketPlayOutEntityMetadata(nmsEntity.an(), editable)));
                }
                // Stops after the first index-0 entry, so at most one flags entry is rewritten.
                return;
            }
        }
        // No flags entry was found, so one is appended, with the same copy-and-replace fallback as
        // above.
        try {
            values.add(oldObj);
        }catch (UnsupportedOperationException e) {
            List editable = new ArrayList(values);
            editable.add(oldObj);
            event.setPacket(new PacketContainer(packet.getType(), new PacketPlayOutEntityMetadata(nmsEntity.an(), editable)));
        }
    }

    @Override
    public void sendMetadataFlag(LivingEntity entity, boolean show) {
        EntityLiving nmsEntity = ((CraftLivingEntity) entity).getHandle();

        // Sends one flags entry only, built from the server's current byte with bit 5 set or
        // cleared, to everyone PacketSender broadcasts to for this entity.
        PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata(nmsEntity.an(),
                List.of(
                        DataWatcher.c.a(flagsAccessor,
                        applyFlag(show, (byte)nmsEntity.ar().a(flagsAccessor), 5))));
        PacketSender.getInstance().broadcastPacket(nmsEntity, packet);
    }

    /**
     * Sets or clears one bit of real; with pos 5 and real 1, show gives 33 and hide turns 33 back
     * into 1.
     */
    private byte applyFlag(boolean show, byte real, int pos) {
        if(show) {
            real |= 1 << pos;
        } else {
            real &= ~(1 << pos);
        }
        return real;
    }

    @Override
    public void hideEquipment(Player player) {
        EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        PacketPlayOutEntityEquipment packet = new PacketPlayOutEntityEquipment(player.getEntityId(), equipmentList);
        // Marked through PacketSender.markPacket with true before it is sent through the tracker
        // and to the player itself.
        PacketSender.markPacket(packet, true);
        ((ChunkProviderServer)(entityPlayer.dO().N())).a.a(entityPlayer, packet);
        entityPlayer.c.b(packet);
    }

    @Override
    public void showEquipment(Player player) {
        EntityPlayer entityPlayer = ((CraftPlayer)player).getHandle();
        // A fresh list of the player's current item in every slot, unlike the shared static list
        // of defaultStack used when hiding.
        List equipmentList = new ArrayList();
        for(EnumItemSlot slot : EnumItemSlot.values()) {
            ItemStack stack = entityPlayer.a(slot);
            equipmentList.add(new Pair(slot, stack));
        }
        PacketPlayOutEntityEquipment packet = new PacketPlayOutEntityEquipment(player.getEntityId(), equipmentList);
        ((ChunkProviderServer)(entityPlayer.dO().N())).a.a(entityPlayer, packet);
        entityPlayer.c.b(packet);
    }

    @Override
    public boolean matchesNbt(org.bukkit.entity.Entity entity, NbtMatchRule rule) {
        EntityLiving nmsEntity = ((CraftLivingEntity)entity).getHandle();
        NBTTagCompound tag = new NBTTagCompound();
        // The handle writes its data into the empty tag through f(tag), and the match runs against
        // that snapshot.
        nmsEntity.f(tag);

        return NbtMatcher.matches(tag, rule);
    }

    @Override
    public boolean isAttacking(org.bukkit.entity.Entity bukkitEntity) {
        // Only a Mob with a live target can count as attacking; otherwise the result is false.
        if (!(bukkitEntity instanceof Mob)) return false;
        Mob mob = (Mob) bukkitEntity;
        LivingEntity target = mob.getTarget();
        if(target != null && !target.isDead()) {
            // True when any goal-selector entry in bW.b() holds a melee, bow or crossbow attack
            // goal from k().
            return ((CraftMob) bukkitEntity).getHandle().bW.b()
                    .stream()
                    .anyMatch(
                    item -> {
                        PathfinderGoal goal = item.k();
                        return goal instanceof PathfinderGoalMeleeAttack || goal instanceof PathfinderGoalArrowAttack || goal instanceof PathfinderGoalCrossbowAttack;
                    }
            );
        }
        return false;
    }

    @Override
    public void setAttributeBaseValue(LivingEntity bukkitEntity, NamespacedKey key, double amount) {
        // The key is turned into a string and resolved through CraftAttribute; an entity without
        // that attribute is left unchanged.
        AttributeInstance instance = bukkitEntity.getAttribute(CraftAttribute.stringToBukkit(key.toString()));
        if(instance == null) return;
        instance.setBaseValue(amount);
    }

    /**
     * Filled once at class load and read by getMobCategory.
     */
    static Map<EntityType, MobCategory> mobCategories;

    static {
        mobCategories = new HashMap<>();
        // Each entry of BuiltInRegistries.f is converted to its Bukkit type; constants a to g of
        // f() map to named categories, anything else to MISC.
        BuiltInRegistries.f.forEach(entityType -> {
            EntityType bukkitType = CraftEntityType.minecraftToBukkit(entityType);
            switch (entityType.f()) {
                case a:
                    mobCategories.put(bukkitType, MobCategory.MONSTER);
                    break;
                case b:
                    mobCategories.put(bukkitType, MobCategory.CREATURE);
                    break;
                case c:
                    mobCategories.put(bukkitType, MobCategory.AMBIENT);
                    break;
                case d:
                    mobCategories.put(bukkitType, MobCategory.AXOLOTLS);
                    break;
                case e:
                    mobCategories.put(bukkitType, MobCategory.UNDERGROUND_WATER_CREATURE);
                    break;
                case f:
                    mobCategories.put(bukkitType, MobCategory.WATER_CREATURE);
                    break;
                case g:
                    mobCategories.put(bukkitType, MobCategory.WATER_AMBIENT);
                    break;
                default:
                    mobCategories.put(bukkitType, MobCategory.MISC);
            }
        });
    }

    @Override
    public Location getMoveTarget(LivingEntity bukkitEntity) {
        // Returns null for entities that are not mobs.
        if(!(bukkitEntity instanceof CraftMob)) return null;
        EntityInsentient entity = ((CraftMob) bukkitEntity).getHandle();
        // A target of (0, 0, 0) from I() is treated as no target and gives null.
        if(entity.I().e() == 0 && entity.I().f() == 0 && entity.I().g() == 0) {
            return null;

        }
        // When p() exists and bE() is true, its by() coordinates win over I().
        if(entity.p() != null && entity.p().bE()) {
            // Both returned locations keep the entity's current yaw and pitch, so only the
            // position reflects the target.
            return new Location(bukkitEntity.getWorld(), entity.p().by().c, entity.p().by().d, entity.p().by().e, bukkitEntity.getLocation().getYaw(), bukkitEntity.getLocation().getPitch());
        }
        return new Location(bukkitEntity.getWorld(), entity.I().e(), entity.I().f(), entity.I().g(), bukkitEntity.getLocation().getYaw(), bukkitEntity.getLocation().getPitch());
    }

    @Override
    public boolean isJumpingOrFalling(@UnknownNullability LivingEntity bukkitEntity) {
        if(!(bukkitEntity instanceof CraftLivingEntity)) return false;
        EntityLiving nms = ((CraftLivingEntity) bukkitEntity).getHandle();
        // True when bn is set, or when aF() is false and dr().d is below -0.08; d = -0.1 gives
        // true, d = -0.05 gives false.
        return nms.bn || (!nms.aF() && nms.dr().d < -0.08);
    }

    @Override
    public MobCategory getMobCategory(EntityType bukkitEntityType) {
        // Types absent from mobCategories give null.
        return mobCategories.getOrDefault(bukkitEntityType, null);
    }

    @Override
    public boolean isAngryAt(LivingEntity anger, LivingEntity angry) {
        EntityLiving entity = ((CraftLivingEntity) anger).getHandle();
        // Only handles implementing IEntityAngerable can answer; every other anger entity gives
        // false.
        if(entity instanceof IEntityAngerable) {
            return ((IEntityAngerable)entity).a_(((CraftLivingEntity)angry).getHandle());
        }
        return false;
    }

    @Nullable
    @Override
    public org.bukkit.entity.Entity getEntity(@NotNull World world, UUID uuid) {
        // Non-CraftWorld worlds and unknown UUIDs both return null.
        if(world instanceof CraftWorld) {
            WorldServer nmsWorld = ((CraftWorld)world).getHandle();
            net.minecraft.world.entity.Entity foundEntity = nmsWorld.a(uuid);
            if(foundEntity == null) return null;
            return foundEntity.getBukkitEntity();
        }
        return null;
    }

    @Nullable
    @Override
    public org.bukkit.entity.Entity getEntityById(@NotNull World world, int id) {
        // Same lookup as getEntity but by numeric id, with the same null results.
        if(world instanceof CraftWorld) {
            WorldServer nmsWorld = ((CraftWorld)world).getHandle();
            net.minecraft.world.entity.Entity foundEntity = nmsWorld.a(id);
            if(foundEntity == null) return null;
            return foundEntity.getBukkitEntity();
        }
        return null;
    }
}
