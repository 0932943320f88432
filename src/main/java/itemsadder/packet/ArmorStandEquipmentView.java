/*
 * Shows one equipment item to players through two client-side entities built here: an armor stand
 * that wears the item and an area effect cloud it is mounted on. The shown code never adds them to
 * a world; it only reads their ids, positions and synched data to build packets. The constructor
 * captures the armor stand's own data items for the pose slot and the flag byte. The pose and flag
 * setters change those items in place, and the spawn bundle and the raw metadata buffers read them
 * back. Equipment packets are cached per custom model data value, while teleports and metadata go
 * out as hand-written buffers through PacketSender.
 */
package itemsadder.packet;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;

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
import org.bukkit.craftbukkit.v1_21_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R4.enchantments.CraftEnchantment;
import org.bukkit.craftbukkit.v1_21_R4.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class ArmorStandEquipmentView extends VirtualEntityBase {
    /**
     * Found by type, since the field is looked up by the array type it holds. Only the non-Paper
     * branch of the constructor reads it. A null result throws inside the static initializer, so
     * the class fails to load instead of failing later on first use.
     */
    static Field dataItemsField = NmsReflection.findFieldOfType(DataWatcher.class, DataWatcher.Item[].class);
    static {
        if (dataItemsField == null) {
            throw new RuntimeException("Failed to get field SynchedEntityData.DataItem[]");
        }
    }
    private final EntityArmorStand armorStand;
    private final EntityAreaEffectCloud areaEffectCloud;
    private final PacketPlayOutEntityDestroy destroyPacket;
    ClientboundBundlePacket bundlePacket;
    /**
     * These one-element lists wrap armorSlotItem and flagsItem so that sendMetadata serialises
     * just that one entry instead of the whole tracker.
     */
    private final List armorSlotItems;
    private final List flagItems;
    private final DataWatcher.Item armorSlotItem;
    private final DataWatcher.Item flagsItem;
    private final EnumItemSlot equipmentSlot;

    /**
     * useLocalPlayerSkin goes to the base class. The armor stand gets playerViewLocalSkin ||
     * !small, so it is false only for a small stand without playerViewLocalSkin, e.g. small=true,
     * playerViewLocalSkin=false gives false.
     */
    public ArmorStandEquipmentView(Location location, EquipmentSlot slot, boolean useLocalPlayerSkin, boolean playerViewLocalSkin, boolean small) {
        super(location, useLocalPlayerSkin);
        WorldServer world = ((CraftWorld) location.getWorld()).getHandle();

        armorStand = new EntityArmorStand(world, location.getX(), location.getY(), location.getZ());
        // Ids and start positions are read once here. Every later spawn, teleport, metadata and
        // equipment packet addresses these ids.
        armorStandPosition = new PositionSnapshot(armorStand.dt().d, armorStand.dt().e, armorStand.dt().f);
        armorStandId = armorStand.ao();
        armorStand.f(true);
        armorStand.o(false);
        armorStand.k(true);
        armorStand.b(true);
        armorStand.u(playerViewLocalSkin || !small);
        armorStand.w(0f);
        armorStand.x(0f);


        areaEffectCloud = new EntityAreaEffectCloud(world, location.getX(), location.getY(), location.getZ());
        areaEffectCloudId = areaEffectCloud.ao();
        areaEffectCloudPosition = new PositionSnapshot(areaEffectCloud.dt().d, areaEffectCloud.dt().e, areaEffectCloud.dt().f);
        areaEffectCloud.af = Integer.MIN_VALUE;
        areaEffectCloud.a(-1);
        areaEffectCloud.c(Integer.MIN_VALUE);
        areaEffectCloud.a((0.0f));
        // new Color(0, 0, 0, 0).getRGB() packs alpha, red, green and blue all as 0 into a single
        // ARGB int of 0. The other three potion values are carried over from the cloud's existing
        // contents.
        areaEffectCloud.a(new PotionContents(areaEffectCloud.t.e(), Optional.of(new Color(0, 0, 0, 0).getRGB()), areaEffectCloud.t.d(), areaEffectCloud.t.g()));
        areaEffectCloud.k(true);

        // Three quarters of a value read from the cloud, e.g. 6.0 becomes 4.5.
        cloudWidth = areaEffectCloud.an().n().b() * 0.75d;
        // All four previous and last snapshots start from the spawn positions via copy(), so the
        // first movement update starts from where the entities were spawned.
        previousAreaEffectCloudPosition = this.areaEffectCloudPosition.copy();
        previousArmorStandPosition = this.armorStandPosition.copy();
        lastAreaEffectCloudPosition = this.areaEffectCloudPosition.copy();
        lastArmorStandPosition = this.armorStandPosition.copy();

        // Built once with both ids and reused by sendDestroyTo, so one packet removes the armor
        // stand and the cloud together.
        this.destroyPacket = new PacketPlayOutEntityDestroy(new int[]{armorStand.ao(), areaEffectCloud.ao()});

        // The Bukkit slot is mapped to the NMS slot through its name. The result also picks the
        // data accessor below and the slot every equipment packet uses.
        this.equipmentSlot = EnumItemSlot.a(SlotMapper.toSlotName(slot));

        // Both branches must yield the same DataWatcher.Item instances the armor stand itself
        // serialises. setArmorPose and sendFlagUpdate mutate them in place, and createBundlePacket
        // reads them back. EnumItemSlot.a selects the bA accessor, every other slot bx.
        if (NmsReflection.isPaper()){
            this.armorSlotItem = armorStand.ar().b(this.equipmentSlot == EnumItemSlot.a ? EntityArmorStand.bA : EntityArmorStand.bx);
            this.flagsItem = armorStand.ar().b((DataWatcherObject) NmsReflection.getStaticFieldValue(Entity.class, DataWatcherObject.class, 0));
        } else {
            try {
                // Reads the tracker's backing array reflectively. Each accessor's a() gives the
                // index of its entry, so the same Item objects as in the Paper branch are
                // obtained.
                DataWatcher.Item[] dataItems = (DataWatcher.Item[]) dataItemsField.get(armorStand.ar());
                this.armorSlotItem = dataItems[this.equipmentSlot == EnumItemSlot.a ? EntityArmorStand.bA.a() : EntityArmorStand.bx.a()];
                this.flagsItem = dataItems[((DataWatcherObject) NmsReflection.getStaticFieldValue(Entity.class, DataWatcherObject.class, 0)).a()];
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        this.armorSlotItems = Lists.newArrayList(this.armorSlotItem);
        this.flagItems = Lists.newArrayList(this.flagsItem);
    }

    @Override
    public void setArmorPose(float x, float y, float z) {
        // Within nearlyEqual tolerance on all three axes nothing is written and poseDirty
        // stays as it was, so sendArmorUpdate can skip the send.
        Vector3f pose = (Vector3f) this.armorSlotItem.b();
        if (nearlyEqual(pose.a(), x) &&
                nearlyEqual(pose.b(), y) &&
                nearlyEqual(pose.c(), z)) {
            return;
        }

        // Replaces the value inside the shared Item. The next sendArmorUpdate and the next spawn
        // bundle both pick up the new vector from it.
        this.armorSlotItem.a(new Vector3f(x, y, z));
        this.poseDirty = true;
    }

    @Override
    public boolean setYaw(float yaw) {
		// The armor stand is only touched when the base class accepts the new yaw.
		if (!super.setYaw(yaw))
			return false;
        // aX is also passed as head yaw when the spawn bundle is built, so a later spawn shows the
        // new yaw.
        this.armorStand.aX = yaw;
        this.armorStand.w(yaw);
		return true;
    }

    /**
     * Position comes from the snapshot, not from the entity, so a respawn uses the tracked
     * position. The remaining values are read from the entity at the time of the call.
     */
    private static PacketPlayOutSpawnEntity createSpawnPacket(Entity entity, PositionSnapshot snapshot, double headYaw) {
        return new PacketPlayOutSpawnEntity(entity.ao(), entity.cG(), snapshot.x, snapshot.y, snapshot.z, entity.dN(), entity.dL(), entity.an(), 0, entity.dy(), headYaw);
    }

    /**
     * The slot vector is copied onto the armor stand first, so the metadata from ar().c() carries
     * the current pose. Order matters: both spawns precede the mount packet, which refers to
     * both ids. The bundle makes the client apply all five together.
     */
    private ClientboundBundlePacket createBundlePacket() {
        if (equipmentSlot == EnumItemSlot.a)
            armorStand.d((Vector3f) this.armorSlotItem.b());
        else
            armorStand.a((Vector3f) this.armorSlotItem.b());
        PacketPlayOutSpawnEntity armorStandSpawnPacket = createSpawnPacket(armorStand, armorStandPosition, armorStand.aX);
        PacketPlayOutEntityMetadata armorStandMetadataPacket = new PacketPlayOutEntityMetadata(armorStand.ao(), armorStand.ar().c());
        PacketPlayOutSpawnEntity areaEffectCloudPacket = createSpawnPacket(areaEffectCloud, areaEffectCloudPosition, 0.0);
        PacketPlayOutEntityMetadata areaEffectCloudMetadata = new PacketPlayOutEntityMetadata(areaEffectCloud.ao(), areaEffectCloud.ar().c());
        // Assigned just before the mount packet is built from the cloud, and the list holds only
        // the armor stand.
        areaEffectCloud.u = ImmutableList.of(armorStand);
        PacketPlayOutMount passengerPacket = new PacketPlayOutMount(areaEffectCloud);
        return new ClientboundBundlePacket(List.of(armorStandSpawnPacket, armorStandMetadataPacket, areaEffectCloudPacket, areaEffectCloudMetadata, passengerPacket));
    }

    @Override
    public void sendSpawnToViewers(List viewers) {
        // One bundle is built and shared by all viewers. Viewers that are not tracking get
        // nothing.
        ClientboundBundlePacket bundle = this.createBundlePacket();
        for (int i = 0; i < viewers.size(); i++) {
            TrackedPlayer trackedPlayer = (TrackedPlayer) viewers.get(i);
            if (trackedPlayer.isTracking()) {
                this.sendPacket(trackedPlayer, bundle);
            }
        }
    }

    @Override
    public void sendBundleTo(TrackedPlayer trackedPlayer) {
        // Builds a fresh bundle for this one player, with no tracking check.
        this.sendPacket(trackedPlayer, this.createBundlePacket());
    }

    @Override
    public void sendDestroyTo(TrackedPlayer trackedPlayer) {
		this.sendPacketToPlayer(trackedPlayer.connection, this.destroyPacket);
    }

    @Override
    public void sendEquipmentToViewers(List viewers, int customModelData) {
        // Uses the plain cache, whose items take customColor. Viewers for whom isSelf() is true
        // are skipped, and tracking is not checked here.
        PacketPlayOutEntityEquipment equipmentPacket = getCachedPlainEquipmentPacket(customModelData);
        for (int i = 0; i < viewers.size(); i++) {
            TrackedPlayer trackedPlayer = (TrackedPlayer) viewers.get(i);
            if (!trackedPlayer.isSelf()) {
                sendPacketToPlayer(trackedPlayer.connection, equipmentPacket);
            }
        }
    }

    @Override
    public void sendEquipmentTo(TrackedPlayer trackedPlayer, int customModelData) {
        PacketPlayOutEntityEquipment equipmentPacket = getCachedPlainEquipmentPacket(customModelData);
        if (!trackedPlayer.isSelf()) {
            sendPacketToPlayer(trackedPlayer.connection, equipmentPacket);
        }
    }

    @Override
    public void sendOffhandEquipmentToViewers(List viewers, int customModelData) {
        // Uses the other cache, whose items take the fixed colour instead of customColor. The self
        // and tracking rules are the same as for the plain equipment send.
        PacketPlayOutEntityEquipment equipmentPacket = getCachedEquipmentPacket(customModelData);
        for (int i = 0; i < viewers.size(); i++) {
            TrackedPlayer trackedPlayer = (TrackedPlayer) viewers.get(i);
            if (!trackedPlayer.isSelf()) {
                sendPacketToPlayer(trackedPlayer.connection, equipmentPacket);
            }
        }
    }

    @Override
    public void sendEquipmentItem(@Nullable Player owner, List viewers, ItemStack baseItem) {
        // The item is copied, and six data components are stripped from the copy before sending,
        // so baseItem itself is not changed. The packet is built on every call and not cached.
        // Only tracking viewers receive it, and self viewers are not excluded.
        net.minecraft.world.item.ItemStack nmsItem = CraftItemStack.asNMSCopy(baseItem);
        nmsItem.e(DataComponents.h);
        nmsItem.e(DataComponents.g);
        nmsItem.e(DataComponents.j);
        nmsItem.e(DataComponents.o);
        nmsItem.e(DataComponents.ak);
        nmsItem.e(DataComponents.b);
        List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> pairList = new ArrayList<>();
        pairList.add(new Pair<>(equipmentSlot, nmsItem));
        PacketPlayOutEntityEquipment equipmentPacket = new PacketPlayOutEntityEquipment(armorStand.ao(), pairList);

        for (int i = 0; i < viewers.size(); i++) {
            TrackedPlayer trackedPlayer = (TrackedPlayer) viewers.get(i);
            if (trackedPlayer.isTracking()) {
                sendPacketToPlayer(trackedPlayer.connection, equipmentPacket);
            }
        }
    }

	/**
	 * A customModelData of -1 yields air, so clients see the slot emptied. Any other value becomes
	 * the single float in the CustomModelData component, e.g. 1001 becomes 1001.0f. A skin item
	 * skips the colour and the enchantment.
	 */
	private net.minecraft.world.item.ItemStack createItemStack(int customModelData, boolean fixedColor) {
        if (customModelData == -1) {
            return CraftItemStack.asNMSCopy(new ItemStack(Material.AIR));
        }
        net.minecraft.world.item.ItemStack nmsItem;
        // A skin item takes precedence over the coloured item. fixedColor swaps customColor
        // for a fixed colour.
        if (useSkin && playerSkin != null) {
            nmsItem = CraftItemStack.asNMSCopy(createSkinItem(playerSkin));
        } else {
			nmsItem = new net.minecraft.world.item.ItemStack(Items.tt, 1);
			if (fixedColor)
				nmsItem.b(DataComponents.R, new PotionContents(PotionContents.a.e(), Optional.of(16744062), PotionContents.a.d(), PotionContents.a.g()));
			else
				nmsItem.b(DataComponents.R, new PotionContents(PotionContents.a.e(), Optional.of(customColor), PotionContents.a.d(), PotionContents.a.g()));
			if (enchanted)
				nmsItem.a(CraftEnchantment.bukkitToMinecraftHolder(Enchantment.SHARPNESS), 1);
        }
        nmsItem.b(DataComponents.p, new CustomModelData(
                List.of(Integer.valueOf(customModelData).floatValue()),
                List.of(), List.of(), List.of()
        )); // Model Data
        return nmsItem;
    }

    private PacketPlayOutEntityEquipment getCachedEquipmentPacket(int customModelData) {
        // Built once per customModelData and then reused. The cached item reflects useSkin,
        // playerSkin and enchanted as they were at the first request for that key.
        PacketPlayOutEntityEquipment equipmentPacket = (PacketPlayOutEntityEquipment) this.offhandEquipmentCache.get(customModelData);
        if (equipmentPacket == null) {
            net.minecraft.world.item.ItemStack nmsItem = this.createItemStack(customModelData, true);
            List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> pairList = new ArrayList<>();
            pairList.add(new Pair<>(equipmentSlot, nmsItem));
            equipmentPacket = new PacketPlayOutEntityEquipment(armorStand.ao(), pairList);
            this.offhandEquipmentCache.put(customModelData, equipmentPacket);
        }
        return equipmentPacket;
    }

    private PacketPlayOutEntityEquipment getCachedPlainEquipmentPacket(int customModelData) {
        // Same caching as the fixed-colour variant but in equipmentCache, with customColor read at
        // the first request for each key.
        PacketPlayOutEntityEquipment equipmentPacket = (PacketPlayOutEntityEquipment) this.equipmentCache.get(customModelData);
        if (equipmentPacket == null) {
            net.minecraft.world.item.ItemStack nmsItem = this.createItemStack(customModelData, false);
            List<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> pairList = new ArrayList<>();
            pairList.add(new Pair<>(equipmentSlot, nmsItem));
            equipmentPacket = new PacketPlayOutEntityEquipment(armorStand.ao(), pairList);
            this.equipmentCache.put(customModelData, equipmentPacket);
        }
        return equipmentPacket;
    }

    @Override
    public void sendArmorUpdate(List viewers) {
        // Unless alwaysSend is set, this sends only when there are viewers and the pose has
        // changed. poseDirty is reset even if no viewer passes the tracking and equipment
        // checks.
        if ((!this.alwaysSend && (viewers.isEmpty() || !this.poseDirty)))
            return;
        // Sends only the pose entry, not the flag byte, as a metadata buffer addressed to the
        // armor stand.
        this.sendMetadata(viewers, this.armorSlotItems);
        this.poseDirty = false;
    }

    @Override
    public void sendTrackingUpdates(boolean sendTeleport, @Nullable LivingEntity tracking, List viewers) {
        // If a teleport has to be sent, send just that
        if ((!this.alwaysSend && (viewers.isEmpty() && !this.areaEffectCloudChanged && !this.armorStandChanged)))
            return;

        // The teleport path sends the previous positions and returns before both flags are
        // cleared, so armorStandChanged survives it.
        if (sendTeleport) {
            this.sendMovementUpdate(viewers);
            return;
        }
        this.bundlePacket = null;
        TrackedPlayer trackedPlayer;
        for (int i = 0; i < viewers.size(); i++) {
            trackedPlayer = (TrackedPlayer) viewers.get(i);
            if (!trackedPlayer.isTracking() || !trackedPlayer.isSeeingMovement())
                continue;
            // Uses the current snapshots, and the location's yaw as the armor stand's body yaw.
            // Viewers that are not tracking or not seeing movement are skipped.
            this.sendPositionTo(trackedPlayer, this.location.getYaw(), this.areaEffectCloudPosition, this.armorStandPosition);
        }
        this.areaEffectCloudChanged = false;
        this.armorStandChanged = false;
    }

    public void sendMovementUpdate(List viewers) {
        // previousPositionSync runs first, so the previous snapshots sent below are the ones it
        // leaves.
        this.previousPositionSync();
        this.bundlePacket = null;
        TrackedPlayer trackedPlayer;
        for (int i = 0; i < viewers.size(); i++) {
            trackedPlayer = (TrackedPlayer) viewers.get(i);
            if (!trackedPlayer.isTracking() || !trackedPlayer.isSeeingMovement())
                continue;
            this.sendPositionTo(trackedPlayer, this.location.getYaw(), this.previousAreaEffectCloudPosition, this.previousArmorStandPosition);
        }
        // Only the cloud flag is cleared here. A pending armor stand change is sent again by the
        // next call that reaches sendPositionTo.
        this.areaEffectCloudChanged = false;
    }

    PacketDataSerializer createTeleportData(boolean withPacketId, int id, double x, double y, double z, float yaw, float pitch, boolean onGround) {
        // The initial capacity of 30 is a hint; Netty's unpooled buffer grows as needed. Without
        // withPacketId the buffer starts at the entity id, with no packet id.
        PacketDataSerializer byteBuf = new PacketDataSerializer(io.netty.buffer.Unpooled.buffer(30));
        // Fields are written in the order packet id (when withPacketId is set), entity id,
        // position and rotation record, an empty Relative set, then onGround. The client reads
        // them in that same order, so none can be reordered.
        if (withPacketId)
            byteBuf.l(ProtocolIds.TELEPORT_ENTITY_ID);
        byteBuf.c(id);
        PositionMoveRotation.a.encode(byteBuf, new PositionMoveRotation(new Vec3D(x, y, z), Vec3D.c_2, yaw, pitch));
        Relative.m.encode(byteBuf, Set.of());
        byteBuf.a(onGround);
        return byteBuf;
    }

    PacketDataSerializer createMetadataBuffer(int id, List data) {
        // Unlike the teleport buffer, the packet id is always written here. writeDataItems appends
        // the entries and the terminator.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(new PacketDataSerializer(io.netty.buffer.Unpooled.buffer(30)), IRegistryCustom.b);
        buf.l(ProtocolIds.ENTITY_METADATA_ID);
        buf.c(id);
        this.writeDataItems(data, buf);
        return buf;
    }

    protected void sendPositionTo(TrackedPlayer trackedPlayer, float bodyYaw, PositionSnapshot cloudPos, PositionSnapshot armorStandPos) {
        PacketDataSerializer packet;
        // Each entity gets a teleport only when its own change flag is set, so with both flags
        // false nothing is sent. Only the armor stand takes bodyYaw; the cloud is sent with yaw 0.
        if (this.armorStandChanged) {
            packet = createTeleportData(true, armorStandId, armorStandPos.x, armorStandPos.y, armorStandPos.z, bodyYaw, 0.0f, false);
            this.sendRawPacket(trackedPlayer.connection, packet);
        }
        if (this.areaEffectCloudChanged) {
            packet = createTeleportData(true, areaEffectCloudId, cloudPos.x, cloudPos.y, cloudPos.z, 0.0f, 0.0f, false);
            this.sendRawPacket(trackedPlayer.connection, packet);
        }
    }

    @Override
    public void sendFlagUpdate(List viewers) {
        // With no viewers the flag byte is left untouched. Otherwise bit 0x40 follows glowing and
        // the other bits are kept, e.g. 0x20 becomes 0x60 and 0x60 becomes 0x20.
        if (viewers.isEmpty())
            return;
        // Update flag
        if (this.glowing)
            flagsItem.a((byte) ((byte) flagsItem.b() | (byte) 0x40));
        else
            flagsItem.a((byte) ((byte) flagsItem.b() & ~(byte) 0x40));
        // Send flag
        this.sendMetadata(viewers, this.flagItems);
    }

    private void sendMetadata(List viewers, List items) {
        TrackedPlayer trackedPlayer;
        // Viewers must be tracking and seeing equipment to get the update. Each receiving viewer
        // gets its own newly built buffer rather than one shared buffer.
        for (int i1 = 0; i1 < viewers.size(); i1++) {
            trackedPlayer = (TrackedPlayer) viewers.get(i1);
            if (!trackedPlayer.isTracking() || !trackedPlayer.isSeeingEquipment())
                continue;
            this.sendRawPacket(trackedPlayer.connection, createMetadataBuffer(armorStandId, items));
        }
    }

    @Override
    public void sendScaleAttribute(Player viewer) {
        // Sets the attribute to 1.0 on the armor stand before its attributes are serialised. Only
        // this one viewer receives the packet, with no tracking check.
        armorStand.g(GenericAttributes.s).a(1.0);
		sendPacketToPlayer(viewer, new PacketPlayOutUpdateAttributes(armorStandId, armorStand.fa().c()));
    }

    /**
     * Routes through the TrackedPlayer's connection, which the other senders also pass where a
     * Player is expected.
     */
    public void sendPacket(TrackedPlayer trackedPlayer, Packet packet) {
		PacketSender.getInstance().sendPacket(trackedPlayer.connection, packet);
    }

    public void sendPacketToPlayer(Player player, Packet packet) {
		PacketSender.getInstance().sendPacket(player, packet);
	}

    public void sendRawPacket(Player player, PacketDataSerializer packetByteBuf) {
		PacketSender.sendRaw(player, packetByteBuf);
    }

    /**
     * Each Item is rewritten from its accessor and current value, so the bytes carry what
     * setArmorPose or sendFlagUpdate last stored. The 255 after the loop marks the end of the
     * entity metadata list in the protocol.
     */
    public void writeDataItems(List items, RegistryFriendlyByteBuf packetByteBuf) {
		for (DataWatcher.Item dataItem : (List<DataWatcher.Item>) items) {
            new DataWatcher.c(dataItem.a().a(), dataItem.a().b(), dataItem.b()).a(packetByteBuf);
        }
        packetByteBuf.l(255);
    }

    /**
     * Logs the packet's class name and, for a bundle, the class name of each packet inside it.
     */
    private void logPacket(Packet packet) {
		DebugLogger.log(packet.getClass().getName());
		if (packet instanceof ClientboundBundlePacket) {
			for (Packet sub : ((ClientboundBundlePacket) packet).b()) {
				DebugLogger.log(sub.getClass().getName());
			}
		}
	}

    private void logSerializer(PacketDataSerializer buffer) {
		DebugLogger.log(DebugFormat.text(3, 5));
	}

	@Override
	public void sendObjectPacket(Player to, Object packet) {
		sendPacketToPlayer(to, (Packet<?>) packet);
		
	}
}
