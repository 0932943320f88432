/*
 * Shows a packet-only armor stand riding an area effect cloud to tracked viewers. The constructor
 * builds both entities, records their ids and positions, and keeps two live watcher entries: the
 * slot pose vector and the flags byte. Later setters change these entries in place. buildBundle
 * packs spawn, metadata and mount packets for new viewers, while movement, pose and flag changes
 * go out as hand-built teleport and metadata buffers. Equipment packets are cached per custom
 * model data value, and dirty flags from the base class decide which updates are sent and are
 * cleared afterwards.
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
import net.minecraft.world.entity.ai.attributes.GenericAttributes;
import net.minecraft.world.entity.decoration.EntityArmorStand;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomModelData;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_21_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R1.enchantments.CraftEnchantment;
import org.bukkit.craftbukkit.v1_21_R1.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class ArmorStandView extends VirtualEntityBase {
    /**
     * Reflected DataWatcher field of type DataWatcher.Item[], set by the static initializer; that
     * initializer throws if no such field is found, so the class cannot load without it.
     */
    static Field dataItemsField;
    private final EntityArmorStand armorStand;
    private final EntityAreaEffectCloud effectCloud;
    private final PacketPlayOutEntityDestroy destroyPacket;
    ClientboundBundlePacket bundlePacket;
    /**
     * Single-entry lists holding slotItem and flagsItem, so sendMetadata writes only that one
     * entry instead of the stand's whole metadata.
     */
    private final List headItems;
    private final List flagItems;
    /**
     * Live watcher entries of the armor stand, not copies: setArmorPose and sendFlags write them
     * directly, and the next metadata buffer reads the new values.
     */
    private final DataWatcher.Item slotItem;
    private final DataWatcher.Item flagsItem;
    /**
     * Target slot for every equipment packet; it also decides which pose watcher object slotItem
     * is taken from (bL for EnumItemSlot.a, bI for any other slot).
     */
    private final EnumItemSlot slot;

    public ArmorStandView(Location location, EquipmentSlot equipmentSlot, boolean useSkin, boolean b1, boolean b2) {
        super(location, useSkin);
        WorldServer serverLevel = ((CraftWorld) location.getWorld()).getHandle();
        this.armorStand = new EntityArmorStand(serverLevel, location.getX(), location.getY(), location.getZ());
        this.armorStandPos = new PositionSnapshot(this.armorStand.dm().c, this.armorStand.dm().d, this.armorStand.dm().e);
        this.armorStandId = this.armorStand.an();
        this.armorStand.f(true);
        this.armorStand.p(false);
        this.armorStand.k(true);
        this.armorStand.b(true);
        // The argument is false only when b1 is false and b2 is true; every other combination
        // passes true.
        this.armorStand.v(b1 || !b2);
        this.armorStand.t(0.0f);
        this.armorStand.u(0.0f);
        // Invisible, never-expiring area effect cloud used as the armor stand's vehicle
        this.effectCloud = new EntityAreaEffectCloud(serverLevel, location.getX(), location.getY(), location.getZ());
        this.effectCloudId = this.effectCloud.an();
        this.effectCloudPos = new PositionSnapshot(this.effectCloud.dm().c, this.effectCloud.dm().d, this.effectCloud.dm().e);
        this.effectCloud.ai = Integer.MIN_VALUE;
        this.effectCloud.a(-1);
        this.effectCloud.c(Integer.MIN_VALUE);
        this.effectCloud.a(0.0f);
        // new Color(0, 0, 0, 0) has alpha zero, so the cloud's potion colour is fully transparent.
        this.effectCloud.a(new PotionContents(this.effectCloud.l.e(), Optional.of(new Color(0, 0, 0, 0).getRGB()), this.effectCloud.l.d()));
        this.effectCloud.k(true);
        // Three quarters of a value read from the cloud; for example 0.5 gives 0.375.
        this.effectRadius = this.effectCloud.am().n().b() * 0.75;
        // The snapshot and last positions of both entities all start from the constructor-time
        // positions.
        this.effectCloudSnapshot = this.effectCloudPos.copy();
        this.armorStandSnapshot = this.armorStandPos.copy();
        this.effectCloudLast = this.effectCloudPos.copy();
        this.armorStandLast = this.armorStandPos.copy();
        // Built once with both ids and reused by every removeViewer call, so one packet removes
        // the stand and its cloud together.
        this.destroyPacket = new PacketPlayOutEntityDestroy(new int[]{this.armorStand.an(), this.effectCloud.an()});
        this.slot = EnumItemSlot.a(SlotMapper.toNmsName(equipmentSlot));
        // Either way the same two entries are reached: by direct lookup through the watcher
        // object, or by indexing the reflected array with the object's id from a().
        if (ReflectionUtil.canLookupDataItems()) {
            this.slotItem = this.armorStand.ar()
                    .b((this.slot == EnumItemSlot.a) ? EntityArmorStand.bL :
                            EntityArmorStand.bI);
            this.flagsItem = this.armorStand.ar()
                    .b((DataWatcherObject) ReflectionUtil.findWatcherObject(Entity.class, DataWatcherObject.class, 0));
        } else {
            try {
                // An IllegalAccessException is rethrown unchecked, so the constructor fails
                // instead of leaving slotItem and flagsItem unset.
                DataWatcher.Item[] packedItems = (DataWatcher.Item[]) ArmorStandView.dataItemsField.get(this.armorStand.ar());
                this.slotItem = packedItems[(this.slot == EnumItemSlot.a) ? EntityArmorStand.bL.a() :
                        EntityArmorStand.bI.a()];
                this.flagsItem = packedItems[((DataWatcherObject) ReflectionUtil.findWatcherObject(Entity.class, DataWatcherObject.class, 0)).a()];
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        this.headItems = Lists.newArrayList(new DataWatcher.Item[]{this.slotItem});
        this.flagItems = Lists.newArrayList(new DataWatcher.Item[]{this.flagsItem});
    }

    @Override
    public void setArmorPose(float x, float y, float z) {
        // nearlyEqual is applied per component, so a pose within tolerance of the stored one
        // causes no write and no resend. A real change stores a new vector and sets headDirty for
        // the next sendHeadMetadata.
        Vector3f pose = (Vector3f) this.slotItem.b();
        if (nearlyEqual(pose.b(), x) && nearlyEqual(pose.c(), y) && nearlyEqual(pose.d(), z)) {
            return;
        }
        this.slotItem.a(new Vector3f(x, y, z));
        this.headDirty = true;
    }

    @Override
    public boolean setYaw(float yaw) {
        // The stand is changed only when the base class accepts the new yaw.
        if (!super.setYaw(yaw)) {
            return false;
        }
        // The field ba is what buildBundle later passes as head yaw in the stand's spawn packet.
        this.armorStand.ba = yaw;
        this.armorStand.t(yaw);
        return true;
    }

    /**
     * Position comes from the given snapshot, not from the entity, and head yaw comes from the
     * caller; the cloud is always spawned with head yaw 0.
     */
    private static PacketPlayOutSpawnEntity createSpawnPacket(Entity entity, PositionSnapshot pos, double headYaw) {
        return new PacketPlayOutSpawnEntity(entity
                .an(), entity.cz(), pos.x,
                pos.y, pos.z, entity.dG(), entity
                .dE(), entity.am(), 0, entity
                .dr(), headYaw);
    }

    private ClientboundBundlePacket buildBundle() {
        // The slot vector in the watcher is written back through the armor stand before its full
        // metadata is taken below.
        if (this.slot == EnumItemSlot.a) {
            // EnumItemSlot.a goes through d and other slots through a, matching the watcher object
            // chosen for slotItem in the constructor.
            this.armorStand.d((Vector3f) this.slotItem.b());
        } else {
            this.armorStand.a((Vector3f) this.slotItem.b());
        }
        // Both spawns come before the mount packet, which refers to both ids, and each spawn is
        // followed by that entity's metadata.
        PacketPlayOutSpawnEntity armorStandSpawn = createSpawnPacket(this.armorStand, this.armorStandPos, this.armorStand.ba);
        PacketPlayOutEntityMetadata armorStandMetadata = new PacketPlayOutEntityMetadata(this.armorStand
                .an(), this.armorStand.ar().c());
        PacketPlayOutSpawnEntity effectCloudSpawn = createSpawnPacket(this.effectCloud, this.effectCloudPos, 0.0);
        PacketPlayOutEntityMetadata effectCloudMetadata = new PacketPlayOutEntityMetadata(this.effectCloud
                .an(), this.effectCloud.ar().c());
        // The mount packet is built from the cloud, so the armor stand must be in its passenger
        // list first.
        this.effectCloud.p = ImmutableList.of(this.armorStand);
        PacketPlayOutMount setPassenger = new PacketPlayOutMount(this.effectCloud);
        return new ClientboundBundlePacket(List.of(armorStandSpawn, armorStandMetadata, effectCloudSpawn,
                effectCloudMetadata, setPassenger));
    }

    @Override
    public void sendBundleToViewers(List viewers) {
        // One bundle is built per call and shared by every viewer; viewers failing canSeeEntities
        // get nothing.
        ClientboundBundlePacket bundle = this.buildBundle();
        for (int i = 0; i < viewers.size(); ++i) {
            TrackedPlayer tp = (TrackedPlayer) viewers.get(i);
            if (tp.canSeeEntities()) {
                this.sendPacket(tp, bundle);
            }
        }
    }

    @Override
    public void addViewer(TrackedPlayer tracked) {
        // Builds a fresh bundle for the single viewer without the canSeeEntities check used by
        // sendBundleToViewers.
        this.sendPacket(tracked, this.buildBundle());
    }

    @Override
    public void removeViewer(TrackedPlayer tracked) {
        // The shared destroy packet removes both entities for this player.
        this.sendPacketToPlayer(tracked.player, this.destroyPacket);
    }

    @Override
    public void sendEquipmentToAll(List viewers, int customModelData) {
        // The packet comes from plainCache and is built even if every viewer hides equipment;
        // viewers whose hidesEquipment is true are skipped.
        PacketPlayOutEntityEquipment equipment = this.getPlainEquipment(customModelData);
        for (int i = 0; i < viewers.size(); ++i) {
            TrackedPlayer tp = (TrackedPlayer) viewers.get(i);
            if (!tp.hidesEquipment()) {
                this.sendPacketToPlayer(tp.player, equipment);
            }
        }
    }

    @Override
    public void sendEquipment(TrackedPlayer tp, int customModelData) {
        PacketPlayOutEntityEquipment equipment = this.getPlainEquipment(customModelData);
        if (!tp.hidesEquipment()) {
            this.sendPacketToPlayer(tp.player, equipment);
        }
    }

    @Override
    public void sendVariantEquipment(List viewers, int customModelData) {
        // Same as sendEquipmentToAll but uses tintedCache, whose items carry the fixed tint
        // instead of tintColor.
        PacketPlayOutEntityEquipment equipment = this.getTintedEquipment(customModelData);
        for (int i = 0; i < viewers.size(); ++i) {
            TrackedPlayer tp = (TrackedPlayer) viewers.get(i);
            if (!tp.hidesEquipment()) {
                this.sendPacketToPlayer(tp.player, equipment);
            }
        }
    }

    @Override
    public void showItem(@Nullable Player plr, List viewers, ItemStack itemStack) {
        // The Bukkit stack is converted and six data components are removed through c before the
        // item is placed in this.slot. The packet is rebuilt on each call and not cached, and
        // viewers are filtered by canSeeEntities rather than hidesEquipment.
        net.minecraft.world.item.ItemStack nms = CraftItemStack.asNMSCopy(itemStack);
        nms.c(DataComponents.h);
        nms.c(DataComponents.g);
        nms.c(DataComponents.i);
        nms.c(DataComponents.n);
        nms.c(DataComponents.W);
        nms.c(DataComponents.b);
        List list = new ArrayList();
        list.add(new Pair(this.slot, nms));
        PacketPlayOutEntityEquipment equipment = new PacketPlayOutEntityEquipment(this.armorStand
                .an(), list);
        for (int i = 0; i < viewers.size(); ++i) {
            TrackedPlayer tp = (TrackedPlayer) viewers.get(i);
            if (tp.canSeeEntities()) {
                this.sendPacketToPlayer(tp.player, equipment);
            }
        }
    }

    private net.minecraft.world.item.ItemStack buildEquipmentItem(int customModelData, boolean tinted) {
        // -1 means an empty slot: an air stack with no custom model data.
        if (customModelData == -1) {
            return CraftItemStack.asNMSCopy(new ItemStack(Material.AIR));
        }
        net.minecraft.world.item.ItemStack head;
        // A skin head is used only when hasPlayerSkin is set and playerSkin is non-null; otherwise
        // a tinted Items.sk stack is built, with Sharpness 1 added when sharp is set.
        if (this.hasPlayerSkin && this.playerSkin != null) {
            head = CraftItemStack.asNMSCopy(VirtualEntityBase.skinItem(this.playerSkin));
        } else {
            head = new net.minecraft.world.item.ItemStack(Items.sk, 1);
            if (tinted) {
                // Tinted items always use this fixed colour value; plain items use tintColor.
                head.b(DataComponents.G, new PotionContents(PotionContents.a.e(), Optional.of(16744062), PotionContents.a.d()));
            } else {
                head.b(DataComponents.G, new PotionContents(PotionContents.a.e(), Optional.of(this.tintColor), PotionContents.a.d()));
            }
            if (this.sharp) {
                head.a(CraftEnchantment.bukkitToMinecraftHolder(Enchantment.SHARPNESS), 1);
            }
        }
        // Applied to both skin heads and tinted items, so the value passed in always reaches the
        // client.
        head.b(DataComponents.o, new CustomModelData(customModelData));
        return head;
    }

    private PacketPlayOutEntityEquipment getTintedEquipment(int customModelData) {
        // Looks up the packet by customModelData and on a miss builds it once and stores it. A
        // cached packet keeps the tintColor, sharp and skin state from when it was built.
        PacketPlayOutEntityEquipment packet = (PacketPlayOutEntityEquipment) this.tintedCache.get(customModelData);
        if (packet == null) {
            net.minecraft.world.item.ItemStack head = this.buildEquipmentItem(customModelData, true);
            List list = new ArrayList();
            list.add(new Pair(this.slot, head));
            packet = new PacketPlayOutEntityEquipment(this.armorStand.an(), list);
            this.tintedCache.put(customModelData, packet);
        }
        return packet;
    }

    private PacketPlayOutEntityEquipment getPlainEquipment(int customModelData) {
        // Same caching as getTintedEquipment, but keyed in plainCache with untinted items.
        PacketPlayOutEntityEquipment packet = (PacketPlayOutEntityEquipment) this.plainCache.get(customModelData);
        if (packet == null) {
            net.minecraft.world.item.ItemStack head = this.buildEquipmentItem(customModelData, false);
            List list = new ArrayList();
            list.add(new Pair(this.slot, head));
            packet = new PacketPlayOutEntityEquipment(this.armorStand.an(), list);
            this.plainCache.put(customModelData, packet);
        }
        return packet;
    }

    @Override
    public void sendHeadMetadata(List viewers) {
        // forceSend sends even with no viewers; otherwise an update needs at least one viewer and
        // a pending pose change. headDirty is cleared after either send.
        if ((this.forceSend || (!viewers.isEmpty() && this.headDirty))) {
            this.sendMetadata(viewers, this.headItems);
            this.headDirty = false;
        }
    }

    @Override
    public void sendUpdate(boolean providedVisibilityChange, @Nullable LivingEntity anchor, List viewers) {
        // Returns early only when nothing is forced, there are no viewers and neither entity is
        // dirty. With no viewers but a dirty entity the loop sends nothing, yet both flags are
        // still cleared, so that movement is never sent.
        if (!this.forceSend && viewers.isEmpty() && !this.effectCloudDirty && !this.armorStandDirty) {
            return;
        }
        // A visibility change takes the full-update path, which returns without clearing
        // armorStandDirty.
        if (providedVisibilityChange) {
            this.sendFullUpdate(viewers);
            return;
        }
        // Yaw comes from the anchor field, not the anchor parameter, and is converted by toAngle
        // to a protocol angle byte.
        byte yaw = toAngle(this.anchor.getYaw());
        this.bundlePacket = null;
        for (int i = 0; i < viewers.size(); ++i) {
            TrackedPlayer tp = (TrackedPlayer) viewers.get(i);
            if (tp.canSeeEntities() && tp.receivesMovement()) {
                this.sendMovement(tp, yaw, this.effectCloudPos, this.armorStandPos);
            }
        }
        this.effectCloudDirty = false;
        this.armorStandDirty = false;
    }

    public void sendFullUpdate(List viewers) {
        // refreshPositions runs first so the snapshot positions sent below are current. Only
        // effectCloudDirty is cleared here.
        this.refreshPositions();
        byte yaw = toAngle(this.anchor.getYaw());
        this.bundlePacket = null;
        for (int i = 0; i < viewers.size(); ++i) {
            TrackedPlayer tp = (TrackedPlayer) viewers.get(i);
            if (tp.canSeeEntities() && tp.receivesMovement()) {
                this.sendMovement(tp, yaw, this.effectCloudSnapshot, this.armorStandSnapshot);
            }
        }
        this.effectCloudDirty = false;
    }

    PacketDataSerializer buildTeleportBuffer(boolean includePacketId, int entityId, double x, double y,
                                             double z, byte yaw, byte pitch, boolean onGround) {
        // Fields are written in this order: optional packet id, entity id, x, y, z, yaw, pitch and
        // on-ground flag. The buffer starts with capacity 30 and grows as needed.
        PacketDataSerializer serializer = new PacketDataSerializer(Unpooled.buffer(30));
        if (includePacketId) {
            serializer.k(ProtocolIds.TELEPORT_ENTITY);
        }
        serializer.c(entityId);
        serializer.a(x);
        serializer.a(y);
        serializer.a(z);
        serializer.k(yaw);
        serializer.k(pitch);
        serializer.a(onGround);
        return serializer;
    }

    PacketDataSerializer buildMetadataBuffer(int entityId, List items) {
        // Wrapped in a RegistryFriendlyByteBuf with IRegistryCustom.b so registry-dependent values
        // can be written. Unlike the teleport buffer, the packet id is always included.
        RegistryFriendlyByteBuf serializer = new RegistryFriendlyByteBuf(new PacketDataSerializer(Unpooled.buffer(30)), IRegistryCustom.b);
        serializer.k(ProtocolIds.SET_ENTITY_DATA);
        serializer.c(entityId);
        this.writeItems(items, serializer);
        return serializer;
    }

    protected void sendMovement(TrackedPlayer tracked, byte yaw, PositionSnapshot effectCloudBase, PositionSnapshot armorStandBase) {
        // Each entity gets a teleport only while its own dirty flag is set. The stand gets the
        // given yaw, the cloud gets yaw 0, and pitch 0 and on-ground false are fixed for both.
        if (this.armorStandDirty) {
            PacketDataSerializer buffer = this.buildTeleportBuffer(true, this.armorStandId, armorStandBase.x, armorStandBase.y, armorStandBase.z, yaw, (byte) 0, false);
            this.sendBuffer(tracked.player, buffer);
        }
        if (this.effectCloudDirty) {
            PacketDataSerializer buffer = this.buildTeleportBuffer(true, this.effectCloudId, effectCloudBase.x, effectCloudBase.y, effectCloudBase.z, (byte) 0, (byte) 0, false);
            this.sendBuffer(tracked.player, buffer);
        }
    }

    @Override
    public void sendFlags(List viewers) {
        // With no viewers the watcher byte is left untouched and the flag state waits for a later
        // call.
        if (viewers.isEmpty()) {
            return;
        }
        if (this.flagActive) {
            // Sets or clears bit 0 only and keeps the other bits; for example 0x21 with flagActive
            // false becomes 0x20.
            this.flagsItem.a(((byte) ((byte) this.flagsItem.b() | 0x1)));
        } else {
            this.flagsItem.a(((byte) ((byte) this.flagsItem.b() & 0xFFFFFFFE)));
        }
        this.sendMetadata(viewers, this.flagItems);
    }

    private void sendMetadata(List viewers, List items) {
        for (int i = 0; i < viewers.size(); ++i) {
            TrackedPlayer tp = (TrackedPlayer) viewers.get(i);
            if (tp.canSeeEntities() && tp.receivesMetadata()) {
                // A fresh buffer is built for each qualifying viewer; viewers failing
                // canSeeEntities or receivesMetadata are skipped.
                this.sendBuffer(tp.player, this.buildMetadataBuffer(this.armorStandId, items));
            }
        }
    }

    @Override
    public void sendAttributes(Player plr) {
        // GenericAttributes.s is set on the stand before the attribute packet is built from it.
        this.armorStand.f(GenericAttributes.s).a(1.0);
        this.sendPacketToPlayer(plr, new PacketPlayOutUpdateAttributes(this.armorStandId, this.armorStand.eS().c()));
    }

    /**
     * Both send helpers delegate to the PacketSender instance; they differ only in taking a
     * TrackedPlayer or a Player.
     */
    public void sendPacket(TrackedPlayer tracked, Packet<?> packet) {
        PacketSender.getInstance().sendPacket(tracked.player, packet);
    }

    public void sendPacketToPlayer(Player plr, Packet<?> packet) {
        PacketSender.getInstance().sendPacket(plr, packet);
    }

    public void sendBuffer(Player tracked, PacketDataSerializer serializer) {
        PacketSender.sendBuffer(tracked, serializer);
    }

    public void writeItems(List items, RegistryFriendlyByteBuf serializer) {
        for (DataWatcher.Item item : (List<DataWatcher.Item>) items) {
            // Each entry is rewritten from its watcher object's a() and b() plus its current
            // value, so the buffer holds the live value at send time.
            new DataWatcher.c(item.a().a(), item.a().b(), item.b()).a(serializer);
        }
        // End-of-metadata marker
        serializer.k(255);
    }

    private void logPacket(Packet packet) {
        // Logs the packet's class name and, for a bundle, the class name of each part.
        DebugLogger.log(packet.getClass().getName());
        if (packet instanceof ClientboundBundlePacket) {
            for (Packet part : (Iterable<Packet>) (Iterable) ((ClientboundBundlePacket) packet).b()) {
                DebugLogger.log(part.getClass().getName());
            }
        }
    }

    private void logBuffer(PacketDataSerializer buf) {
        DebugLogger.log(DebugFormat.format(3, 5));
    }

    @Override
    public void sendRaw(Player plr, Object packet) {
        // The argument is cast to Packet, so a non-packet object throws ClassCastException.
        this.sendPacketToPlayer(plr, (Packet) packet);
    }

    static {
        // The field is found by type. If it is missing, class initialisation fails and no
        // ArmorStandView can be created.
        ArmorStandView.dataItemsField = ReflectionUtil.findField(DataWatcher.class, DataWatcher.Item[].class);
        if (ArmorStandView.dataItemsField == null) {
            throw new RuntimeException("Failed to get field SynchedEntityData.DataItem[]");
        }
    }
}
