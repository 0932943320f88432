/*
 * Shows a floating item to chosen players by driving an armor stand and an area effect cloud with
 * hand-built packets. The two entities exist only as local server objects. The spawn bundle sends
 * both entities, their metadata and a mount packet tying them together. Equipment packets are
 * cached per equipment id. Pose and flag changes edit two live DataWatcher entries in place and
 * are sent as hand-written metadata buffers. Moves go out as teleport buffers, gated by the
 * poseDirty, cloudDirty and armorStandDirty flags from the base class, which each send method
 * clears after sending.
 */
package itemsadder.packet;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;

import io.netty.buffer.Unpooled;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.IRegistryCustom;
import net.minecraft.core.Vector3f;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutMount;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.protocol.game.PacketPlayOutUpdateAttributes;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherObject;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityAreaEffectCloud;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.ai.attributes.GenericAttributes;
import net.minecraft.world.entity.decoration.EntityArmorStand;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R5.enchantments.CraftEnchantment;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.jetbrains.annotations.Nullable;

public class ArmorStandItemEntity
        extends VirtualEntityBase {
    /**
     * Set by the static block to the DataWatcher field of type DataWatcher.Item[]. The constructor
     * reads it only when ReflectionUtil.isDataItemLookupAvailable() is false, and then indexes the
     * array by accessor id.
     */
    static Field dataItemsField;
    private final EntityArmorStand armorStand;
    private final EntityAreaEffectCloud effectCloud;
    private final PacketPlayOutEntityDestroy destroyPacket;
    /**
     * Set to null before each position send by sendUpdates and sendPositionSync.
     */
    ClientboundBundlePacket bundlePacket;
    /**
     * Single-element wrappers around poseItem and flagsItem, so sendDataTo writes just that one
     * entry rather than the whole watcher.
     */
    private final List poseItemList;
    private final List flagItemList;
    private final DataWatcher.Item poseItem;
    private final DataWatcher.Item flagsItem;
    /**
     * Comes from the Bukkit slot through SlotMapper. It picks the pose accessor that backs
     * poseItem and is the slot in every equipment packet.
     */
    private final EnumItemSlot slot;

    public ArmorStandItemEntity(Location location, EquipmentSlot equipmentSlot, boolean useSkin, boolean isLeftHanded,
                                boolean hasArms) {
        super(location, useSkin);
        WorldServer nmsWorld = ((CraftWorld) location.getWorld()).getHandle();
        this.armorStand = new EntityArmorStand(nmsWorld, location.getX(), location.getY(), location.getZ());
        this.armorStandPosition = new PositionSnapshot(this.armorStand.dv().d, this.armorStand.dv().e,
                this.armorStand.dv().f);
        this.armorStandId = this.armorStand.ar();
        this.armorStand.g(true);
        this.armorStand.p(false);
        this.armorStand.l(true);
        this.armorStand.b(true);
        // The argument is true when the stand is left-handed or armless; for example,
        // isLeftHanded=false with hasArms=false gives true.
        this.armorStand.v(isLeftHanded || !hasArms);
        this.armorStand.v(0.0f);
        this.armorStand.w(0.0f);
        this.effectCloud = new EntityAreaEffectCloud(nmsWorld, location.getX(), location.getY(), location.getZ());
        this.cloudId = this.effectCloud.ar();
        this.cloudPosition = new PositionSnapshot(this.effectCloud.dv().d, this.effectCloud.dv().e,
                this.effectCloud.dv().f);
        this.effectCloud.as = Integer.MIN_VALUE;
        this.effectCloud.a(-1);
        this.effectCloud.c(Integer.MIN_VALUE);
        this.effectCloud.a(0.0f);
        // Replaces the cloud's potion contents and keeps three parts from its current contents.
        // The colour comes from new Color(0, 0, 0, 0).getRGB(), which is 0, so every channel,
        // alpha included, is zero.
        this.effectCloud.a(
                new PotionContents(this.effectCloud.u_3.e(), Optional.of(new Color(0, 0, 0, 0).getRGB()),
                        this.effectCloud.u_3.d(), this.effectCloud.u_3.g()));
        this.effectCloud.l(true);
        // Scales a value read from the cloud by 0.75; for example, 0.5 gives 0.375.
        this.cloudYOffset = this.effectCloud.ap().n().b() * 0.75;
        // The synced and last snapshots start as separate copies, so later edits to the live
        // snapshots do not change them.
        this.syncedCloudPosition = this.cloudPosition.copy();
        this.syncedArmorStandPosition = this.armorStandPosition.copy();
        this.lastCloudPosition = this.cloudPosition.copy();
        this.lastArmorStandPosition = this.armorStandPosition.copy();
        // Built once with both entity ids and reused by sendDestroyTo for every player, so one
        // packet removes the pair.
        this.destroyPacket = new PacketPlayOutEntityDestroy(new int[]{this.armorStand.ar(), this.effectCloud.ar()});
        this.slot = EnumItemSlot.a(SlotMapper.toSlotName(equipmentSlot));
        // Both branches resolve the same two watcher entries. The pose accessor depends on the
        // slot: EnumItemSlot.a uses bW and every other slot uses bT. The flags accessor is the
        // static DataWatcherObject on Entity that ReflectionUtil returns at index 0. This branch
        // asks the watcher for each entry by accessor.
        if (ReflectionUtil.isDataItemLookupAvailable()) {
            this.poseItem = this.armorStand.au().b(
                    this.slot == EnumItemSlot.a ? EntityArmorStand.bW
                            : EntityArmorStand.bT);
            this.flagsItem = this.armorStand.au().b(
                    (DataWatcherObject) ReflectionUtil
                            .getStaticFieldValue(Entity.class, DataWatcherObject.class, 0));
        } else {
            // Read the data items straight from the backing array
            try {
                DataWatcher.Item[] dataArray = (DataWatcher.Item[]) ArmorStandItemEntity.dataItemsField
                        .get(this.armorStand.au());
                // Indexes the raw array with the accessor's id, which is the same slot the lookup
                // branch would return.
                this.poseItem = dataArray[this.slot == EnumItemSlot.a
                        ? EntityArmorStand.bW.a()
                        : EntityArmorStand.bT.a()];
                DataWatcherObject<Byte> flagsAccessor = (DataWatcherObject<Byte>) ReflectionUtil
                        .getStaticFieldValue(Entity.class, DataWatcherObject.class, 0);
                this.flagsItem = dataArray[flagsAccessor.a()];
            } catch (IllegalAccessException e) {
                // Construction fails outright rather than leaving poseItem or flagsItem unset.
                throw new RuntimeException(e);
            }
        }
        // Built only after both items are resolved, so the lists hold the very objects that
        // setArmorPose and sendFlagsUpdate edit.
        this.poseItemList = Lists.newArrayList(this.poseItem);
        this.flagItemList = Lists.newArrayList(this.flagsItem);
    }

    @Override
    public void setArmorPose(float x, float y, float z) {
        // Values within tolerance of the current pose change nothing, so poseDirty is raised only
        // for a real change.
        Vector3f oldRot = (Vector3f) this.poseItem.b();
        // Compares each axis with the base class's isNearlyEqual. A repeat of the current pose
        // returns early and leaves poseDirty as it was.
        if (isNearlyEqual(oldRot.a(), x) && isNearlyEqual(oldRot.b(), y) && isNearlyEqual(oldRot.c(), z)) {
            return;
        }
        this.poseItem.a(new Vector3f(x, y, z));
        this.poseDirty = true;
    }

    @Override
    public boolean setYaw(float yaw) {
        // When the base class rejects the yaw, the armor stand is left untouched.
        if (!super.setYaw(yaw)) {
            return false;
        }
        // Stores the yaw in the field bt as well. buildBundlePacket passes that field as the spawn
        // yaw, so later spawns face this way.
        this.armorStand.bt = yaw;
        this.armorStand.v(yaw);
        return true;
    }

    /**
     * Takes the coordinates from the snapshot instead of the entity, so a spawn shows the tracked
     * position. The yaw is supplied by the caller: the stand's yaw for the armor stand and 0.0 for
     * the cloud.
     */
    private static PacketPlayOutSpawnEntity createSpawnPacket(Entity entity, PositionSnapshot pos, double yRot) {
        return new PacketPlayOutSpawnEntity(
                entity.ar(),
                entity.cK(),
                pos.x,
                pos.y,
                pos.z,
                entity.dR(),
                entity.dP(),
                entity.ap(),
                0,
                entity.dA(),
                yRot);
    }

    /**
     * Pushes the pose held in poseItem through the entity setter before the metadata list is
     * taken, so the spawn bundle carries the current pose.
     */
    private ClientboundBundlePacket buildBundlePacket() {
        // The setter matches the accessor chosen in the constructor: d for EnumItemSlot.a, whose
        // pose is bW, and a otherwise.
        if (this.slot == EnumItemSlot.a) {
            this.armorStand.d((Vector3f) this.poseItem.b());
        } else {
            this.armorStand.a((Vector3f) this.poseItem.b());
        }
        PacketPlayOutSpawnEntity armorStandSpawn = ArmorStandItemEntity
                .createSpawnPacket(this.armorStand, this.armorStandPosition, this.armorStand.bt);
        PacketPlayOutEntityMetadata armorStandMeta = new PacketPlayOutEntityMetadata(this.armorStand.ar(),
                this.armorStand.au().c());
        PacketPlayOutSpawnEntity cloudSpawn = ArmorStandItemEntity
                .createSpawnPacket(this.effectCloud, this.cloudPosition, 0.0);
        PacketPlayOutEntityMetadata cloudMeta = new PacketPlayOutEntityMetadata(this.effectCloud.ar(),
                this.effectCloud.au().c());
        // aR is assigned before PacketPlayOutMount is built from the cloud, so the mount packet
        // reflects this list.
        this.effectCloud.aR = ImmutableList.of(this.armorStand);
        PacketPlayOutMount mountPacket = new PacketPlayOutMount(this.effectCloud);
        // The order is fixed: each entity's spawn comes before its metadata, and the mount comes
        // last, after both entities have been spawned.
        return new ClientboundBundlePacket(
                List.of(armorStandSpawn, armorStandMeta, cloudSpawn, cloudMeta, mountPacket));
    }

    @Override
    public void sendBundleTo(List players) {
        // Built once per call and shared by every visible player. It is rebuilt on every call so
        // the current pose and yaw are included.
        ClientboundBundlePacket packet = buildBundlePacket();
        for (int i = 0; i < players.size(); ++i) {
            TrackedPlayer trackedPlayer = (TrackedPlayer) players.get(i);
            if (!trackedPlayer.isVisible()) continue;
            this.sendPacket(trackedPlayer, packet);
        }
    }

    @Override
    public void sendSpawnPackets(TrackedPlayer trackedPlayer) {
        // Sends a freshly built bundle with no visibility check, unlike sendBundleTo.
        this.sendPacket(trackedPlayer, buildBundlePacket());
    }

    @Override
    public void sendDestroyTo(TrackedPlayer trackedPlayer) {
        // Sent without any visibility check, so a hidden player still gets the removal.
        this.sendPacketToPlayer(trackedPlayer.player, this.destroyPacket);
    }

    @Override
    public void sendEquipment(List players, int equipmentId) {
        // Filters by isEquipmentHidden, not isVisible, and sends one cached packet to every player
        // that passes.
        PacketPlayOutEntityEquipment packet = this.getNormalEquipment(equipmentId);
        for (int i = 0; i < players.size(); ++i) {
            TrackedPlayer trackedPlayer = (TrackedPlayer) players.get(i);
            if (trackedPlayer.isEquipmentHidden())
                continue;
            this.sendPacketToPlayer(trackedPlayer.player, packet);
        }
    }

    @Override
    public void sendEquipmentTo(TrackedPlayer trackedPlayer, int equipmentId) {
        PacketPlayOutEntityEquipment packet = this.getNormalEquipment(equipmentId);
        if (!trackedPlayer.isEquipmentHidden()) {
            this.sendPacketToPlayer(trackedPlayer.player, packet);
        }
    }

    @Override
    public void sendCustomEquipment(List players, int equipmentId) {
        // Same as sendEquipment, but uses the hurt variant of the item.
        PacketPlayOutEntityEquipment packet = this.getHurtEquipment(equipmentId);
        for (int i = 0; i < players.size(); ++i) {
            TrackedPlayer trackedPlayer = (TrackedPlayer) players.get(i);
            if (trackedPlayer.isEquipmentHidden())
                continue;
            this.sendPacketToPlayer(trackedPlayer.player, packet);
        }
    }

    @Override
    public void showItemTo(@Nullable Player excludedPlayer, List players, org.bukkit.inventory.ItemStack item) {
        // Six components are removed from the converted stack before sending. This packet is not
        // cached, and it filters on visibility, not on equipment hiding.
        net.minecraft.world.item.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        nmsItem.e(DataComponents.h);
        nmsItem.e(DataComponents.g);
        nmsItem.e(DataComponents.j);
        nmsItem.e(DataComponents.o);
        nmsItem.e(DataComponents.ak);
        nmsItem.e(DataComponents.b);
        List equipList = new ArrayList();
        equipList.add(new Pair(this.slot, nmsItem));
        PacketPlayOutEntityEquipment packet = new PacketPlayOutEntityEquipment(this.armorStand.ar(),
                equipList);
        for (int i = 0; i < players.size(); ++i) {
            TrackedPlayer trackedPlayer = (TrackedPlayer) players.get(i);
            if (!trackedPlayer.isVisible())
                continue;
            this.sendPacketToPlayer(trackedPlayer.player, packet);
        }
    }

    private net.minecraft.world.item.ItemStack createItemStack(int equipmentId, boolean isHurt) {
        // An id of -1 returns air at once, so air never gets the custom model data below.
        if (equipmentId == -1) {
            return CraftItemStack.asNMSCopy(new org.bukkit.inventory.ItemStack(Material.AIR));
        }
        net.minecraft.world.item.ItemStack nmsItem;
        // A skin item is used only when useSkin is set and a skin is present. Otherwise a
        // potion-coloured item is built, with a fixed colour when hurt and potionColor when
        // normal.
        if (this.useSkin && this.playerSkin != null) {
            nmsItem = CraftItemStack.asNMSCopy(createSkinItem(this.playerSkin));
        } else {
            nmsItem = new net.minecraft.world.item.ItemStack(Items.tK, 1);
            if (isHurt) {
                nmsItem.b(DataComponents.R, new PotionContents(PotionContents.a.e(),
                        Optional.of(16744062),
                        PotionContents.a.d(), PotionContents.a.g()));
            } else {
                nmsItem.b(DataComponents.R,
                        new PotionContents(PotionContents.a.e(),
                                Optional.of(this.potionColor),
                                PotionContents.a.d(),
                                PotionContents.a.g()));
            }
            if (this.enchanted) {
                // The sharpness enchantment is added only to the potion item, never to the skin
                // item.
                nmsItem.a(CraftEnchantment.bukkitToMinecraftHolder(Enchantment.SHARPNESS), 1);
            }
        }
        // Stores the equipment id as the single float in the custom model data; for example, id 12
        // becomes 12.0f. Both skin and potion items get it.
        nmsItem.b(DataComponents.p,
                new CustomModelData(List.of(Float.valueOf(equipmentId)), List.of(), List.of(), List.of()));
        return nmsItem;
    }

    private PacketPlayOutEntityEquipment getHurtEquipment(int equipmentId) {
        // The cache is keyed by equipment id. The first call builds and stores the packet, and
        // later calls return it unchanged, so it shows potionColor, enchanted and playerSkin as
        // they were at that first build.
        PacketPlayOutEntityEquipment packet = (PacketPlayOutEntityEquipment) this.cachedEquipmentHurt.get(equipmentId);
        if (packet == null) {
            net.minecraft.world.item.ItemStack nmsItem = this.createItemStack(equipmentId, true);
            List equipList = new ArrayList();
            equipList.add(new Pair(this.slot, nmsItem));
            packet = new PacketPlayOutEntityEquipment(this.armorStand.ar(),
                    equipList);
            this.cachedEquipmentHurt.put(equipmentId, packet);
        }
        return packet;
    }

    private PacketPlayOutEntityEquipment getNormalEquipment(int equipmentId) {
        PacketPlayOutEntityEquipment packet = (PacketPlayOutEntityEquipment) this.cachedEquipmentNormal
                .get(equipmentId);
        if (packet == null) {
            net.minecraft.world.item.ItemStack nmsItem = this.createItemStack(equipmentId, false);
            List equipList = new ArrayList();
            equipList.add(new Pair(this.slot, nmsItem));
            packet = new PacketPlayOutEntityEquipment(this.armorStand.ar(),
                    equipList);
            this.cachedEquipmentNormal.put(equipmentId, packet);
        }
        return packet;
    }

    @Override
    public void sendArmorUpdate(List players) {
        // Returns unless forceSend is set, or there are players and the pose has changed. For
        // example, forceSend=false with two players and poseDirty=false sends nothing. poseDirty
        // is cleared even if no player was eligible.
        if (!this.forceSend && (players.isEmpty() || !this.poseDirty)) {
            return;
        }
        this.sendDataTo(players, this.poseItemList);
        this.poseDirty = false;
    }

    @Override
    public void sendUpdates(boolean forceTp, @Nullable LivingEntity syncEntity, List players) {
        // Returns only when nothing is forced, there are no players and neither entity is dirty.
        // With an empty list but cloudDirty set, it goes on: the loop sends nothing and both flags
        // are cleared.
        if (!this.forceSend && players.isEmpty() && !this.cloudDirty && !this.armorStandDirty) {
            return;
        }
        if (forceTp) {
            this.sendPositionSync(players);
        } else {
            this.bundlePacket = null;
            for (int i = 0; i < players.size(); ++i) {
                TrackedPlayer trackedPlayer = (TrackedPlayer) players.get(i);
                if (!trackedPlayer.isVisible()) continue;
                if (!trackedPlayer.receivesPositions()) continue;
                // sendPositions reads the dirty flags to pick which entities to teleport, so the
                // flags are cleared only after the loop.
                this.sendPositions(trackedPlayer, this.location.getYaw(), this.cloudPosition, this.armorStandPosition);
            }
            this.cloudDirty = false;
            this.armorStandDirty = false;
        }
    }

    /**
     * Sends the synced positions rather than the live ones. Only cloudDirty is cleared here;
     * armorStandDirty stays set.
     */
    public void sendPositionSync(List players) {
        // updateSnapshots runs before the loop reads the synced snapshots.
        this.updateSnapshots();
        this.bundlePacket = null;
        for (int i = 0; i < players.size(); ++i) {
            TrackedPlayer trackedPlayer = (TrackedPlayer) players.get(i);
            if (!trackedPlayer.isVisible()) continue;
            if (!trackedPlayer.receivesPositions()) continue;
            this.sendPositions(trackedPlayer, this.location.getYaw(), this.syncedCloudPosition, this.syncedArmorStandPosition);
        }
        this.cloudDirty = false;
    }

    PacketDataSerializer createTeleportData(boolean withPacketId, int entityId, double x, double y, double z, float yRot,
                                            float xRot, boolean onGround) {
        // Netty's Unpooled.buffer grows past the initial 30 bytes when needed. The fields follow
        // in a fixed order: the entity id, the position and rotation, an empty Relative set and
        // the onGround flag.
        PacketDataSerializer buf = new PacketDataSerializer(Unpooled.buffer(30));
        // With withPacketId, the teleport packet id is written first, so the buffer holds a
        // complete packet.
        if (withPacketId) {
            buf.l(ProtocolIds.TELEPORT_ID);
        }
        buf.c(entityId);
        PositionMoveRotation.a.encode(buf,
                new PositionMoveRotation(new Vec3D(x, y, z), Vec3D.c_2, yRot, xRot));
        Relative.m.encode(buf, Set.of());
        buf.a(onGround);
        return buf;
    }

    PacketDataSerializer createMetadataBuffer(int entityId, List items) {
        // Metadata values are written through a RegistryFriendlyByteBuf, so the plain serializer
        // is wrapped with registry access IRegistryCustom.b. The packet id is always written
        // because the whole buffer is sent as one packet.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(
                new PacketDataSerializer(Unpooled.buffer(30)), IRegistryCustom.b);
        buf.l(ProtocolIds.ENTITY_METADATA_ID);
        buf.c(entityId);
        ArmorStandItemEntity.writeMetadata(items, buf);
        return buf;
    }

    protected void sendPositions(TrackedPlayer player, float yRot, PositionSnapshot cloudPos,
                                 PositionSnapshot armorStandPos) {
        // Each entity is teleported only when its own dirty flag is set. The armor stand gets the
        // caller's yaw, while the cloud always gets zero rotation; onGround is always false.
        if (this.armorStandDirty) {
            this.sendBuffer(player.player, this.createTeleportData(true, this.armorStandId, armorStandPos.x,
                    armorStandPos.y, armorStandPos.z, yRot, 0.0f, false));
        }
        if (this.cloudDirty) {
            this.sendBuffer(player.player, this.createTeleportData(true, this.cloudId, cloudPos.x, cloudPos.y,
                    cloudPos.z, 0.0f, 0.0f, false));
        }
    }

    @Override
    public void sendFlagsUpdate(List players) {
        // With no players, it returns before touching flagsItem, so the glow change waits for a
        // call that has players. Unlike the pose, flags are sent on every call with players, with
        // no dirty check.
        if (players.isEmpty()) {
            return;
        }
        // Toggles the glowing bit (0x40) of the shared entity flags
        if (this.glowing) {
            // The stored value is a boxed Byte. It is widened for the bit operation and narrowed
            // back before being stored, e.g. 0x20 | 0x40 = 0x60.
            this.flagsItem.a((byte) ((Byte) this.flagsItem.b() | 0x40));
        } else {
            this.flagsItem.a((byte) ((Byte) this.flagsItem.b() & ~0x40));
        }
        this.sendDataTo(players, this.flagItemList);
    }

    private void sendDataTo(List players, List items) {
        // Builds a separate buffer for each eligible player rather than sharing one. Players must
        // be both visible and accepting metadata. The target is always the armor stand's id.
        for (int i = 0; i < players.size(); ++i) {
            TrackedPlayer trackedPlayer = (TrackedPlayer) players.get(i);
            if (!trackedPlayer.isVisible())
                continue;
            if (!trackedPlayer.receivesMetadata())
                continue;
            this.sendBuffer(trackedPlayer.player,
                    this.createMetadataBuffer(this.armorStandId, items));
        }
    }

    @Override
    public void sendAttributesUpdate(Player player) {
        // The attribute is changed on the local armor stand before the update packet is built from
        // its attributes, so the packet carries 1.0.
        this.armorStand.h(GenericAttributes.t).a(1.0);
        this.sendPacketToPlayer(player, new PacketPlayOutUpdateAttributes(this.armorStandId,
                this.armorStand.fg().c()));
    }

    public void sendPacket(TrackedPlayer trackedPlayer, Packet packet) {
        PacketSender.getInstance().sendPacket(trackedPlayer.player, packet);
    }

    public void sendPacketToPlayer(Player player, Packet packet) {
        PacketSender.getInstance().sendPacket(player, packet);
    }

    public void sendBuffer(Player player, PacketDataSerializer buffer) {
        PacketSender.sendBuffer(player, buffer);
    }

    /**
     * Each item becomes a DataWatcher.c entry built from its accessor's two parts and its value.
     * The closing 255 marks the end of the metadata list.
     */
    public static void writeMetadata(List list, RegistryFriendlyByteBuf buffer) {
        for (DataWatcher.Item item : (List<DataWatcher.Item>) list) {
            new DataWatcher.c(item.a().a(), item.a().b(), item.b()).a(buffer);
        }
        buffer.l(255);
    }

    private void logPacket(Packet packet) {
        // Logs the packet's class name and, for a bundle, the class name of each packet inside it.
        DebugLogger.log(packet.getClass().getName());
        if (packet instanceof ClientboundBundlePacket) {
            ClientboundBundlePacket clientboundBundlePacket = (ClientboundBundlePacket) packet;
            for (Packet packetObject : clientboundBundlePacket.b()) {
                DebugLogger.log(packetObject.getClass().getName());
            }
        }
    }

    private void logBuffer(PacketDataSerializer buffer) {
        // Logs a string formatted from the fixed arguments 3 and 5; the buffer is not read.
        DebugLogger.log(DebugFormat.format(3, 5));
    }

    @Override
    public void sendPacketObject(Player player, Object packet) {
        // The cast throws ClassCastException if the object is not a Packet.
        this.sendPacketToPlayer(player, (Packet) packet);
    }

    static {
        // If the field is missing, class initialisation fails, so no instance can ever be built
        // without it.
        dataItemsField = ReflectionUtil.findField(DataWatcher.class, DataWatcher.Item[].class);
        if (dataItemsField == null) {
            throw new RuntimeException("Failed to get field SynchedEntityData.DataItem[]");
        }
    }
}
