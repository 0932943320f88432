/*
 * Implements EntityBridge on top of the server's internal entity classes: each method casts Bukkit
 * objects to their CraftBukkit types, takes the handle, and reads or changes fields, attributes or
 * bounding boxes. Changes that clients must see go out as packets: ProtocolLib packets for head
 * rotation, and server packet objects handed to PacketSender or to the player handle for metadata,
 * equipment, attributes, entity removal and a shulker spawn. modifyMetadata and setEntityFlag
 * share withFlag and the reflectively found flagsAccessor to set or clear one flag bit. Static
 * state is built once at class load in textual order: the equipment list, the arrow pickup method,
 * then the category map.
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
import java.util.Optional;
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

public class EntityPacketHelper implements EntityBridge {

    static ItemStack defaultItem = Items.a.m();
    /**
     * Filled once at class load with one entry per EnumItemSlot, all holding defaultItem. Every
     * hideEquipment call shares it, so it must not be changed.
     */
    static List<Pair<EnumItemSlot, ItemStack>> equipmentList = new ArrayList<>();
    /**
     * Looked up per instance as the field on Entity typed EntitySize; it stays null if the lookup
     * fails, and setDimensions then throws.
     */
    Field dimensionsField = ReflectionUtil.findField(Entity.class, EntitySize.class);

    @Override
    public void setHeadYaw(org.bukkit.entity.Entity bukkitEntity, float yaw) {
        Entity nmsEntity = ((CraftEntity)bukkitEntity).getHandle();

        // Compares against dP(), the same getter getHeadRotation uses for non-living entities, so
        // an unchanged yaw sends no packet.
        if (nmsEntity.dP() == yaw) return;

        nmsEntity.v(yaw); //setHeadYaw

        //No head rotation packet is sent for armor stands
        if(bukkitEntity.getType() == EntityType.ARMOR_STAND) return;

        PacketContainer rotation = ProtocolLibrary.getProtocolManager()
                .createPacket(PacketType.Play.Server.ENTITY_HEAD_ROTATION);

        // Only players returned for a radius of 25 around the entity receive the packet; everyone
        // else keeps the old rotation until some other update reaches them.
        List<Player> nearby = ProtectionChecks.getNearbyPlayers(bukkitEntity.getLocation(), 25);

        rotation.getIntegers().write(0, bukkitEntity.getEntityId());
        // Maps 360 degrees onto 256 steps: a yaw of 90 gives 64, while 270 gives 192, which the
        // byte cast stores as -64.
        rotation.getBytes().write(0, (byte) ((yaw*256f/360f)));

        for (Player player : nearby) {
            PacketSender.sendPacket(player, rotation);
        }

    }

    @Override
    public float getYaw(org.bukkit.entity.Entity bukkitEntity) {
        Entity nmsEntity = ((CraftEntity)bukkitEntity).getHandle();
        return nmsEntity.cE();
    }

    @Override
    public float getHeadRotation(org.bukkit.entity.Entity bukkitEntity) {
        if(bukkitEntity instanceof LivingEntity) {
            // Living entities are read from the field br; any other entity falls through to dP()
            // below.
            return ((CraftLivingEntity) bukkitEntity).getHandle().br;
        }
        Entity nmsEntity = ((CraftEntity)bukkitEntity).getHandle();
        return nmsEntity.dP();
    }

    @Override
    public void setYaw(org.bukkit.entity.Entity bukkitEntity, float value) {
        ((CraftEntity)bukkitEntity).getHandle().s(value);
    }

    @Override
    public void setNoGravity(org.bukkit.entity.Entity bukkitEntity, boolean noGravity) {
        Entity nmsEntity = ((CraftEntity)bukkitEntity).getHandle();
        nmsEntity.l(noGravity);
        // The change is pushed at once, so clients see it without waiting for the next regular
        // metadata sync.
        sendMetadata(bukkitEntity);
    }

    @Override
    public void sendMetadata(org.bukkit.entity.Entity bukkitEntity) {
        Entity entity = ((CraftEntity)bukkitEntity).getHandle();
        // Builds the packet from au().c(); spawnShulker builds its packet from au().b() instead.
        PacketPlayOutEntityMetadata metadataPacket = new PacketPlayOutEntityMetadata(entity.ar(), entity.au().c());
        ((ChunkProviderServer)entity.ai().T()).a.a(entity, metadataPacket);
        // The same packet object is passed both to the chunk provider's a.a(...) call above and to
        // PacketSender.sendToTracking here.
        PacketSender.getSender().sendToTracking(entity, metadataPacket);
    }

    @Override
    public void setStepHeight(org.bukkit.entity.Entity bukkitEntity, float stepHeight) {
        ((CraftLivingEntity)bukkitEntity).getHandle().h(GenericAttributes.C).a(stepHeight);
    }

    @Override
    public void setHitboxSize(org.bukkit.entity.Entity bukkitEntity, double width, double height, double length) {
        ((CraftEntity)bukkitEntity).getHandle().a(new AxisAlignedBB(
                bukkitEntity.getLocation().getX() - (width / 2),
                bukkitEntity.getLocation().getY(),
                bukkitEntity.getLocation().getZ() - (length / 2),
                bukkitEntity.getLocation().getX() + (width / 2),
                bukkitEntity.getLocation().getY() + height,
                bukkitEntity.getLocation().getZ() + (length / 2)
        ));
    }

    @Override
    public void setBoundingBox(org.bukkit.entity.Entity bukkitEntity, double minX,
                               double maxX, double minY, double maxY, double minZ,
                               double maxZ) {
        Entity nmsEntity = ((CraftEntity)bukkitEntity).getHandle();
        // The parameters come in min/max pairs per axis, while AxisAlignedBB takes all three
        // minimums first, so the arguments are reordered here.
        nmsEntity.a(new AxisAlignedBB(minX, minY, minZ, maxX, maxY, maxZ));
    }

    @Override
    public void teleportTo(org.bukkit.entity.Entity bukkitEntity, double x, double y, double z,
                           float yaw, float pitch, boolean resetLevelChangeCallback) {
        Entity nmsEntity = ((CraftEntity)bukkitEntity).getHandle();
        // The callback is swapped out before the move, so the move below runs with
        // EntityInLevelCallback.a in place.
        if(resetLevelChangeCallback) nmsEntity.a(EntityInLevelCallback.a);
        nmsEntity.a(x, y, z, yaw, pitch);
        // yaw is applied a second time through r(...) after the combined position and rotation
        // call.
        nmsEntity.r(yaw);
    }

    @Override
    public void moveTo(org.bukkit.entity.Entity bukkitEntity, double x, double y, double z) {
        ((CraftEntity)bukkitEntity).getHandle().g(x, y, z);
    }

    @Override
    public void clearLevelCallback(org.bukkit.entity.Entity bukkitEntity) {
        Entity nmsEntity = ((CraftEntity)bukkitEntity).getHandle();
        // Same callback swap teleportTo performs when resetLevelChangeCallback is true, without
        // moving the entity.
        nmsEntity.a(EntityInLevelCallback.a);
    }

    @Override
    public void setAware(Mob mob, boolean aware) {
        ((CraftMob)mob).getHandle().aware = aware;
    }

    @Override
    public void setDimensions(org.bukkit.entity.Entity bukkitEntity, float width, float height) {
        // Fails loudly instead of skipping, so callers learn that the reflective lookup found no
        // field.
        if (dimensionsField == null) throw new RuntimeException("Can't set entity dimensions");
        Entity nmsEntity = ((CraftEntity)bukkitEntity).getHandle();
        // Writes a new EntitySize holding the requested width and height, the current cW() value
        // and attachments built from the same width and height.
        ReflectionUtil.setField(
                dimensionsField,
                nmsEntity,
                new EntitySize(width, height, nmsEntity.cW(), EntityAttachments.a(width, height), true));
        // Runs after the field write so that b(...) works with the new size.
        nmsEntity.b(nmsEntity.dv());
    }

    @Override
    public boolean isMob(org.bukkit.entity.Entity entity) {
        return entity instanceof CraftMob;
    }

    @Override
    public void hideEntity(Player player, int entityId) {
        // Only the given player receives the destroy packet; the entity stays on the server and on
        // every other client.
        PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(entityId);
        PacketSender.getSender().sendToPlayer(player, destroyPacket);
    }

    @Override
    public void hideEntities(Player player, int... entityIds) {
        PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(entityIds);
        PacketSender.getSender().sendToPlayer(player, destroyPacket);
    }

    @Override
    public org.bukkit.inventory.ItemStack getPickupItem(Projectile projectile) {
        // Returns null without trying when the reflective lookup failed at class load.
        if(pickupItemMethod == null) return null;
        if(projectile instanceof CraftArrow) {
            CraftArrow craftArrow = (CraftArrow) projectile;
            try {
                EntityTippedArrow nms = craftArrow.getHandle();
                // Invokes the reflected method on the arrow handle and hands back a Bukkit copy of
                // the returned stack; a reflection failure prints the stack trace and yields null.
                return CraftItemStack.asBukkitCopy((ItemStack) pickupItemMethod.invoke(nms));
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
                return null;
            }
        }
        else return null;
    }

    @Override
    public void sendEntityStatus(org.bukkit.entity.Entity entity, byte id) {
        Entity nmsEntity = ((CraftEntity)entity).getHandle();
        // Passes the status byte to the entity's level through ai().a(...); nothing is sent
        // directly from here.
        nmsEntity.ai().a(nmsEntity, id);
    }

    @Override
    public int spawnShulker(Location location) {
        WorldServer worldServer = ((CraftWorld) location.getWorld()).getHandle();
        // Builds a new server-side shulker in the location's world and sets its position and
        // options before any packet is built.
        EntityShulker shulker = new EntityShulker(EntityTypes.be, worldServer);
        shulker.a_(location.getX(), location.getY(), location.getZ());
        shulker.l(true);
        shulker.g(true);
        shulker.n(true);
        shulker.i(Vec3D.c_2);
        shulker.k(true);

        // The spawn packet reads the shulker's state after the setters above, so those calls must
        // come first.
        PacketPlayOutSpawnEntity spawnPacket = new PacketPlayOutSpawnEntity(
                shulker.ar(), shulker.cK(),
                shulker.dw().a(),
                shulker.dw().b(),
                shulker.dw().c(),
                shulker.dR(), shulker.cE(), shulker.ap(), 0,
                shulker.dA(), shulker.cE());

        List<DataWatcher.c<?>> metadata = shulker.au().b();
        PacketPlayOutEntityMetadata metaPacket = new PacketPlayOutEntityMetadata(shulker.ar(), metadata);
        List<EntityPlayer> players = worldServer.A();
        for (EntityPlayer nmsPlayer : players) {
            // Both packets go only to players in this world whose f(shulker) value is below 128;
            // the check runs once, at spawn time.
            if (nmsPlayer.f(shulker) < 128.0F) {
                nmsPlayer.g.b(spawnPacket);
                nmsPlayer.g.b(metaPacket);
            }
        }

        // Returns the same value both packets were built with, so callers can later pass it to
        // hideEntity or hideEntities.
        return shulker.ar();
    }

    @Override
    public void sendAttributes(Player player, LivingEntity bukkitEntity) {
        EntityLiving entity = ((CraftLivingEntity) bukkitEntity).getHandle();
        // Sets the value on the server entity itself, not just in the packet, so it stays after
        // the call.
        entity.h(GenericAttributes.t).a(1);
        // The packet holds the attributes from fg().c() and is sent only to the given player.
        PacketPlayOutUpdateAttributes packet = new PacketPlayOutUpdateAttributes(entity.ar(), entity.fg().c());
        PacketSender.getSender().sendToPlayer(player, packet);
    }

    /**
     * Looked up per instance as the DataWatcherObject field on Entity found with index 0;
     * modifyMetadata and setEntityFlag read and write the flags byte through it.
     */
    DataWatcherObject<Byte> flagsAccessor = (DataWatcherObject<Byte>) ReflectionUtil.findTypedField(Entity.class, DataWatcherObject.class, 0);
    static {
        // One pair per slot, all with defaultItem; this runs after the two static fields above are
        // set, as static initializers run in textual order.
        for (EnumItemSlot value : EnumItemSlot.values()) {
            equipmentList.add(new Pair<>(value, defaultItem));
        }
    }

    static Method pickupItemMethod;
    static {
        // A null result is only logged; getPickupItem then returns null for every projectile.
        pickupItemMethod = ReflectionUtil.findMethod(EntityArrow.class, ItemStack.class, 0);
        if(pickupItemMethod == null) ConsoleLogger.error("Failed to find AbstractArrow getPickupItem method.");
    }

    @Override
    public void modifyMetadata(PacketEvent event, boolean invisibility) {
        PacketContainer packet = event.getPacket();
        // The entity must be a living one: a non-null entity of another kind fails the
        // CraftLivingEntity cast below.
        org.bukkit.entity.Entity bukkitEntity = packet.getEntityModifier(event.getPlayer().getWorld()).read(0);
        if (bukkitEntity == null) return;
        EntityLiving nmsEntity = ((CraftLivingEntity) bukkitEntity).getHandle();
        PacketPlayOutEntityMetadata nmsPacket = (PacketPlayOutEntityMetadata) packet.getHandle();
        List<DataWatcher.c<?>> originalDataWatchers = nmsPacket.e();

        // An empty metadata packet is left untouched rather than gaining a flags entry.
        if (originalDataWatchers.isEmpty()) return;

        // The new entry starts from the flags byte read through flagsAccessor and changes only bit
        // 5, so every other flag keeps its server value.
        DataWatcher.c newDataWatcher =  DataWatcher.c.a(
                flagsAccessor,
                withFlag(invisibility, nmsEntity.au().a(flagsAccessor), 5 /*0x20 -> invisible*/)
        );
        int indexToModify = -1;

        for (int i = 0; i < originalDataWatchers.size(); i++) {
            // The first entry whose a() returns 0 is taken as the one to replace; the loop stops
            // there.
            if (originalDataWatchers.get(i).a() == 0) {
                indexToModify = i;
                break;
            }
        }

        // With no such entry, the flags entry is appended, so the packet still carries the chosen
        // bit.
        if (indexToModify == -1) {
            try {
                originalDataWatchers.add(newDataWatcher);
            } catch (UnsupportedOperationException e) {
                List<DataWatcher.c<?>> listCopy = new ArrayList<>(originalDataWatchers);
                listCopy.add(newDataWatcher);
                event.setPacket(new PacketContainer(packet.getType(), new PacketPlayOutEntityMetadata(nmsEntity.ar(), listCopy)));
            }
            return;
        }

        try {
            originalDataWatchers.set(indexToModify, newDataWatcher);
        } catch (UnsupportedOperationException e) {
            List<DataWatcher.c<?>> listCopy = new ArrayList<>(nmsPacket.e());
            listCopy.set(indexToModify, newDataWatcher);
            event.setPacket(new PacketContainer(packet.getType(), new PacketPlayOutEntityMetadata(nmsEntity.ar(), listCopy)));
        }
    }

    @Override
    public void setEntityFlag(LivingEntity bukkitEntity, boolean invisibility) {
        EntityLiving nmsEntity = ((CraftLivingEntity) bukkitEntity).getHandle();
        // Sends only the flags entry, to players tracking the entity; the server-side byte itself
        // is not changed.
        PacketPlayOutEntityMetadata metaPacket = new PacketPlayOutEntityMetadata(nmsEntity.ar(),
                List.of(DataWatcher.c.a(
                        flagsAccessor,
                        withFlag(invisibility, nmsEntity.au().a(flagsAccessor), 5 /*0x20 -> invisible*/)
                )));
        PacketSender.getSender().sendToTracking(nmsEntity, metaPacket);
    }

    /**
     * Sets or clears one bit, leaving the rest. Example: mask 0x01, index 5 gives 0x21 when
     * setting; mask 0x21 gives 0x01 when clearing.
     */
    private byte withFlag(boolean invisibility, byte mask, int index) {
        return invisibility ? (byte) (mask | 1 << index) : (byte) (mask & ~(1 << index));
    }

    @Override
    public void hideEquipment(Player player) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        // Uses the shared static list, so every slot is sent as defaultItem; the packet must not
        // change that list.
        PacketPlayOutEntityEquipment packet = new PacketPlayOutEntityEquipment(player.getEntityId(), equipmentList);
        // Called before either send below, so whatever it does to the packet applies to both.
        PacketSender.prepare(packet, true);
        // The packet goes to the y().n().a.a(...) call with the player and then to g.b(...), the
        // same two calls showEquipment uses.
        nmsPlayer.y().n().a.a(nmsPlayer, packet);
        nmsPlayer.g.b(packet);
    }

    @Override
    public void showEquipment(Player player) {
        EntityPlayer handle = ((CraftPlayer) player).getHandle();
        // A local list that shadows the static one, filled with each slot's current item from
        // handle.a(...), so the shared hidden-equipment list stays as it is.
        List<Pair<EnumItemSlot, ItemStack>> equipmentList = new ArrayList<>();
        for (EnumItemSlot value : EnumItemSlot.values()) {
            ItemStack item = handle.a(value);
            equipmentList.add(new Pair<>(value, item));
        }
        PacketPlayOutEntityEquipment packet = new PacketPlayOutEntityEquipment(player.getEntityId(), equipmentList);
        handle.y().n().a.a(handle, packet);
        handle.g.b(packet);
    }

    @Override
    public boolean matchesNbtFilter(org.bukkit.entity.Entity entity, NbtPredicate filter) {
        EntityLiving nmsEntity = ((CraftLivingEntity) entity).getHandle();
        // A fresh compound each call; the entity is written into it through d(...), with problems
        // passed to the logger, before it is matched.
        NBTTagCompound currentMobNBT = new NBTTagCompound();
        nmsEntity.d(TagValueOutput.createWrappingGlobal(new ProblemReporter.j(LogUtils.getLogger()), currentMobNBT));
        // Matching itself is left to SpawnerBlockHandler; this method only provides the entity's
        // current NBT.
        return SpawnerBlockHandler.matchesNbtValue(currentMobNBT, filter);
    }

    @Override
    public boolean isMeleeAttacker(org.bukkit.entity.Entity entity) {
        if(!(entity instanceof Mob)) return false;
        LivingEntity target = ((Mob) entity).getTarget();
        // A mob with no target, or with a dead one, counts as not attacking even if it has attack
        // goals.
        if (target == null || target.isDead()) return false;
        EntityInsentient nmsEntity = ((CraftMob) entity).getHandle();
        // True when any entry from ch.b() holds a melee, arrow or crossbow attack goal.
        return nmsEntity.ch.b().stream()
                .anyMatch(entry -> {
                    PathfinderGoal goal = entry.k();
                    return goal instanceof PathfinderGoalMeleeAttack
                            || goal instanceof PathfinderGoalArrowAttack
                            || goal instanceof PathfinderGoalCrossbowAttack;
                });
    }

    @Override
    public void setBaseAttribute(LivingEntity livingEntity, NamespacedKey attributeKey, double base) {
        // The key's string form, such as namespace:key, is converted to a Bukkit attribute; an
        // entity without that attribute is left unchanged.
        AttributeInstance value = livingEntity.getAttribute(CraftAttribute.stringToBukkit(attributeKey.toString()));
        if (value == null) return;
        value.setBaseValue(base);
    }

    @Override
    public Location getMobLocation(LivingEntity livingEntity) {
        if (!(livingEntity instanceof CraftMob)) return null;
        EntityInsentient nmsEntity = ((CraftMob) livingEntity).getHandle();
        // When all three coordinates from P() are 0, the method returns null instead of a
        // location.
        if (nmsEntity.P().e() == 0 && nmsEntity.P().f() == 0 && nmsEntity.P().g() == 0) return null;
        // If e() is non-null and bO() is true, its bI() coordinates are used instead of P(); both
        // branches copy yaw and pitch from the entity's current location.
        if (nmsEntity.e() != null && nmsEntity.e().bO())
            return new Location(
                    livingEntity.getWorld(), nmsEntity.e().bI().d, nmsEntity.e().bI().e, nmsEntity.e().bI().f, livingEntity.getLocation().getYaw(), livingEntity.getLocation().getPitch());
        return new Location(
                livingEntity.getWorld(), nmsEntity.P().e(), nmsEntity.P().f(), nmsEntity.P().g(), livingEntity.getLocation().getYaw(), livingEntity.getLocation().getPitch());

    }

    @Override
    public boolean isLanded(@UnknownNullability LivingEntity livingEntity) {
        if (!(livingEntity instanceof CraftLivingEntity)) return false;
        EntityLiving nmsEntity = ((CraftLivingEntity) livingEntity).getHandle();
        // True when bB is set, or when aK() is false and the e component of dA() is below -0.08,
        // so a value of exactly -0.08 does not count.
        return nmsEntity.bB || (!nmsEntity.aK() && nmsEntity.dA().e < -0.08D);
    }

    /**
     * Filled by the static block below, which runs after this field is set because static
     * initializers go in textual order.
     */
    static Map<org.bukkit.entity.EntityType, MobCategory> categoryByType = new HashMap<>();

    @Override
    public MobCategory getCategory(org.bukkit.entity.EntityType type) {
        // A type missing from the map gives null, the same as get.
        return categoryByType.getOrDefault(type, null);
    }

    static {
        // Runs once at class load over every registry entry, keyed by the Bukkit type it converts
        // to.
        BuiltInRegistries.f.forEach(entityType -> {
            org.bukkit.entity.EntityType bukkitType = CraftEntityType.minecraftToBukkit(entityType);
            // Constants a to g map to their own categories; any other value falls to MISC, so
            // every registered type gets an entry.
            switch (entityType.f()) {
                case a:
                    categoryByType.put(bukkitType, MobCategory.MONSTER);
                    break;
                case b:
                    categoryByType.put(bukkitType, MobCategory.CREATURE);
                    break;
                case c:
                    categoryByType.put(bukkitType, MobCategory.AMBIENT);
                    break;
                case d:
                    categoryByType.put(bukkitType, MobCategory.AXOLOTLS);
                    break;
                case e:
                    categoryByType.put(bukkitType, MobCategory.UNDERGROUND_WATER_CREATURE);
                    break;
                case f:
                    categoryByType.put(bukkitType, MobCategory.WATER_CREATURE);
                    break;
                case g:
                    categoryByType.put(bukkitType, MobCategory.WATER_AMBIENT);
                    break;
                default:
                    categoryByType.put(bukkitType, MobCategory.MISC);
            }
        });
    }

    @Override
    public boolean isAngryAt(LivingEntity livingEntity, LivingEntity bukkitTarget) {
        EntityLiving nmsEntity = ((CraftLivingEntity) livingEntity).getHandle();
        // Only entities implementing IEntityAngerable can be angry; the target's handle and its
        // world are passed to a(...), and any other entity gives false.
        if (nmsEntity instanceof IEntityAngerable)
            return ((IEntityAngerable)nmsEntity).a(((CraftLivingEntity) bukkitTarget).getHandle(), ((CraftLivingEntity) bukkitTarget).getHandle().ai().getMinecraftWorld());
        return false;
    }

    @Nullable
    @Override
    public org.bukkit.entity.Entity getEntityByUuid(@NotNull World w, UUID uuid) {
        if (w instanceof CraftWorld)
            return Optional.ofNullable(((CraftWorld)w).getHandle().b(uuid)).map(Entity::getBukkitEntity).orElse(null);
        return null;
    }

    @Nullable
    @Override
    public org.bukkit.entity.Entity getEntityById(@NotNull World w, int id) {
        if (w instanceof CraftWorld)
            return Optional.ofNullable(((CraftWorld)w).getHandle().a(id)).map(Entity::getBukkitEntity).orElse(null);
        return null;
    }

}
