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
import net.minecraft.network.syncher.DataWatcher$Item;
import net.minecraft.network.syncher.DataWatcher$c;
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
import org.bukkit.craftbukkit.v1_21_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R2.enchantments.CraftEnchantment;
import org.bukkit.craftbukkit.v1_21_R2.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * A client-only entity: an armor stand riding an area effect cloud, sent to players only as
 * packets. Nothing here adds either entity to the world; both exist to supply ids, data items and
 * packet contents.
 */
public class ArmorStandItemEntity
        extends VirtualEntityBase {
    private final EntityArmorStand armorStand;
    private final EntityAreaEffectCloud areaEffectCloud;
    private final PacketPlayOutEntityDestroy destroyPacket;
    ClientboundBundlePacket bundlePacket;
    private final List<DataWatcher$Item<?>> mainItemList;
    private final List<DataWatcher$Item<?>> flagsItemList;
    private final DataWatcher$Item<Vector3f> rotationItem;
    private final DataWatcher$Item<Byte> flagsItem;
    private final EnumItemSlot equipmentSlot;
    static Field dataItemsField;

    public ArmorStandItemEntity(Location location, EquipmentSlot equipmentSlot, boolean small, boolean marker, boolean invisible) {
        super(location, small);
        WorldServer worldServer = ((CraftWorld)location.getWorld()).getHandle();
        this.armorStand = new EntityArmorStand(worldServer, location.getX(), location.getY(), location.getZ());
        this.armorStandPosition = new PositionSnapshot(this.armorStand.du().d, this.armorStand.du().e, this.armorStand.du().f);
        this.armorStandId = this.armorStand.ar();
        this.armorStand.f(true);
        this.armorStand.p(false);
        this.armorStand.k(true);
        this.armorStand.b(true);
        this.armorStand.v(marker || !invisible);
        this.armorStand.v(0.0f);
        this.armorStand.w(0.0f);
        this.areaEffectCloud = new EntityAreaEffectCloud(worldServer, location.getX(), location.getY(), location.getZ());
        this.cloudId = this.areaEffectCloud.ar();
        this.cloudPosition = new PositionSnapshot(this.areaEffectCloud.du().d, this.areaEffectCloud.du().e, this.areaEffectCloud.du().f);
        // The cloud is never ticked by a world. These values only shape what its spawn metadata
        // carries.
        this.areaEffectCloud.af = Integer.MIN_VALUE;
        this.areaEffectCloud.a(-1);
        this.areaEffectCloud.c(Integer.MIN_VALUE);
        this.areaEffectCloud.a(0.0f);
        // Replaces only the colour with a fully transparent one and keeps the cloud's other potion
        // contents.
        this.areaEffectCloud.a(new PotionContents(this.areaEffectCloud.k.e(), Optional.of(new Color(0, 0, 0, 0).getRGB()), this.areaEffectCloud.k.d(), this.areaEffectCloud.k.g()));
        this.areaEffectCloud.k(true);
        // For example, a value of 2.0 from this chain gives an offset of 1.5.
        this.cloudHeightOffset = this.areaEffectCloud.aq().n().b() * 0.75;
        // Each snapshot is a separate copy, so moving one never shifts the others through a shared
        // object.
        this.syncedCloudPosition = this.cloudPosition.copy();
        this.syncedArmorStandPosition = this.armorStandPosition.copy();
        this.lastCloudPosition = this.cloudPosition.copy();
        this.lastArmorStandPosition = this.armorStandPosition.copy();
        // Built once with both ids and reused for every despawn.
        this.destroyPacket = new PacketPlayOutEntityDestroy(new int[]{this.armorStand.ar(), this.areaEffectCloud.ar()});
        this.equipmentSlot = EnumItemSlot.a(SlotMapper.toNmsName(equipmentSlot));
        // Two ways to reach the same data items. The fallback indexes the raw DataItem[] by each
        // accessor's id. Slot a takes its rotation from bN and every other slot from bK.
        if (ReflectionUtil.supportsItemLookup()) {
            this.rotationItem = this.armorStand.au().b(this.equipmentSlot == EnumItemSlot.a ? EntityArmorStand.bN : EntityArmorStand.bK);
            this.flagsItem = this.armorStand.au().b((DataWatcherObject)ReflectionUtil.getStaticFieldValue(Entity.class, DataWatcherObject.class, 0));
        } else {
            try {
                DataWatcher$Item[] items = (DataWatcher$Item[])dataItemsField.get(this.armorStand.au());
                this.rotationItem = items[this.equipmentSlot == EnumItemSlot.a ? EntityArmorStand.bN.a() : EntityArmorStand.bK.a()];
                this.flagsItem = items[((DataWatcherObject)ReflectionUtil.getStaticFieldValue(Entity.class, DataWatcherObject.class, 0)).a()];
            }
            catch (IllegalAccessException illegalAccessException) {
                // The field is resolved once in the static block, so an access failure here means
                // it cannot be read at all. It is rethrown unchecked.
                throw new RuntimeException(illegalAccessException);
            }
        }
        // Single-element lists built once and reused for every pose or flags metadata send.
        this.mainItemList = Lists.newArrayList(new DataWatcher$Item<?>[]{this.rotationItem});
        this.flagsItemList = Lists.newArrayList(new DataWatcher$Item<?>[]{this.flagsItem});
    }

    @Override
    public void setPose(float x, float y, float z) {
        // Near-equal poses return early, so poseDirty is not set and no metadata goes out.
        Vector3f oldPose = (Vector3f)this.rotationItem.b();
        if (nearlyEqual(oldPose.b(), x) && nearlyEqual(oldPose.c(), y) && nearlyEqual(oldPose.d(), z)) {
            return;
        }
        this.rotationItem.a(new Vector3f(x, y, z));
        this.poseDirty = true;
    }

    @Override
    public boolean setYaw(float yaw) {
        // The armor stand's yaw changes only when the base class accepts the new value.
        if (!super.setYaw(yaw)) {
            return false;
        }
        this.armorStand.aZ = yaw;
        this.armorStand.v(this.armorStand.aZ);
        return true;
    }

    /**
     * Uses the snapshot coordinates rather than the entity's own position.
     */
    private static PacketPlayOutSpawnEntity spawnPacket(Entity entity, PositionSnapshot positionSnapshot, double yaw) {
        return new PacketPlayOutSpawnEntity(entity.ar(), entity.cG(), positionSnapshot.x, positionSnapshot.y, positionSnapshot.z, entity.dO(), entity.dM(), entity.aq(), 0, entity.dz(), yaw);
    }

    private ClientboundBundlePacket buildBundle() {
        // Copies the current rotation into the entity before its metadata is serialised, so a
        // spawn always shows the latest pose.
        if (this.equipmentSlot == EnumItemSlot.a) {
            this.armorStand.d((Vector3f)this.rotationItem.b());
        } else {
            this.armorStand.a((Vector3f)this.rotationItem.b());
        }
        PacketPlayOutSpawnEntity armorStandSpawn = ArmorStandItemEntity.spawnPacket(this.armorStand, this.armorStandPosition, this.armorStand.aZ);
        PacketPlayOutEntityMetadata armorStandMetadata = new PacketPlayOutEntityMetadata(this.armorStand.ar(), this.armorStand.au().c());
        PacketPlayOutSpawnEntity areaEffectSpawn = ArmorStandItemEntity.spawnPacket(this.areaEffectCloud, this.cloudPosition, 0.0);
        PacketPlayOutEntityMetadata areaEffectMetadata = new PacketPlayOutEntityMetadata(this.areaEffectCloud.ar(), this.areaEffectCloud.au().c());
        // the armor stand rides the invisible cloud
        this.areaEffectCloud.q = ImmutableList.of(this.armorStand);
        // Must come after the passenger list is set and after both spawns in the bundle, because
        // the mount refers to both ids.
        PacketPlayOutMount armorStandMount = new PacketPlayOutMount(this.areaEffectCloud);
        return new ClientboundBundlePacket(List.of(armorStandSpawn, armorStandMetadata, areaEffectSpawn, areaEffectMetadata, armorStandMount));
    }

    @Override
    public void spawnAll(List<TrackedPlayer> trackedPlayers) {
        // Built once and shared by every tracking player in this call.
        ClientboundBundlePacket bundlePacket = this.buildBundle();
        for (int i = 0; i < trackedPlayers.size(); ++i) {
            TrackedPlayer p = trackedPlayers.get(i);
            if (!p.isTracking()) continue;
            this.sendPacket(p, bundlePacket);
        }
    }

    @Override
    public void spawn(TrackedPlayer player) {
        ClientboundBundlePacket bundlePacket = this.buildBundle();
        this.sendPacket(player, bundlePacket);
    }

    @Override
    public void despawn(TrackedPlayer player) {
        // Sent whether or not the player is still tracking.
        this.sendPlayerPacket(player.player, this.destroyPacket);
    }

    @Override
    public void sendEquipmentAll(List<TrackedPlayer> trackedPlayers, int customModelData) {
        PacketPlayOutEntityEquipment packet = this.getEquipment(customModelData);
        for (int i = 0; i < trackedPlayers.size(); ++i) {
            TrackedPlayer p = trackedPlayers.get(i);
            if (p.isEquipmentHidden()) continue;
            this.sendPlayerPacket(p.player, packet);
        }
    }

    @Override
    public void sendEquipment(TrackedPlayer trackedPlayer, int customModelData) {
        PacketPlayOutEntityEquipment packet = this.getEquipment(customModelData);
        if (trackedPlayer.isEquipmentHidden()) {
            return;
        }
        this.sendPlayerPacket(trackedPlayer.player, packet);
    }

    @Override
    public void sendHiddenEquipmentAll(List<TrackedPlayer> trackedPlayers, int customModelData) {
        PacketPlayOutEntityEquipment packet = this.getHiddenEquipment(customModelData);
        for (int i = 0; i < trackedPlayers.size(); ++i) {
            TrackedPlayer p = trackedPlayers.get(i);
            if (p.isEquipmentHidden()) continue;
            this.sendPlayerPacket(p.player, packet);
        }
    }

    @Override
    public void sendItem(@Nullable Player updatedPlayer, List<TrackedPlayer> trackedPlayers, ItemStack bukkit) {
        // Works on a copy, so removing components here leaves the caller's item unchanged.
        net.minecraft.world.item.ItemStack stack = CraftItemStack.asNMSCopy((ItemStack)bukkit);
        stack.c(DataComponents.h);
        stack.c(DataComponents.g);
        stack.c(DataComponents.j);
        stack.c(DataComponents.o);
        stack.c(DataComponents.ag);
        stack.c(DataComponents.b);
        ArrayList<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> pairList = new ArrayList<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>>();
        pairList.add(new Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>(this.equipmentSlot, stack));
        PacketPlayOutEntityEquipment packet = new PacketPlayOutEntityEquipment(this.armorStand.ar(), pairList);
        for (int i = 0; i < trackedPlayers.size(); ++i) {
            TrackedPlayer p = trackedPlayers.get(i);
            if (!p.isTracking()) continue;
            this.sendPlayerPacket(p.player, packet);
        }
    }

    private net.minecraft.world.item.ItemStack createItemStack(int cmdId, boolean hidden) {
        // -1 means an empty slot, sent as air.
        if (cmdId == -1) {
            return CraftItemStack.asNMSCopy((ItemStack)new ItemStack(Material.AIR));
        }
        net.minecraft.world.item.ItemStack itemStack;
        // The skin item is used only when useSkin is on and a skin is present.
        if (this.useSkin && this.playerSkin != null) {
            itemStack = CraftItemStack.asNMSCopy((ItemStack)VirtualEntityBase.createSkinItem(this.playerSkin));
        } else {
            itemStack = new net.minecraft.world.item.ItemStack(Items.sZ, 1);
            if (hidden) {
                // Hidden equipment uses a fixed colour instead of this.color.
                itemStack.b(DataComponents.Q, new PotionContents(PotionContents.a.e(), Optional.of(16744062), PotionContents.a.d(), PotionContents.a.g()));
            } else {
                itemStack.b(DataComponents.Q, new PotionContents(PotionContents.a.e(), Optional.of(this.color), PotionContents.a.d(), PotionContents.a.g()));
            }
            if (this.enchanted) {
                itemStack.a(CraftEnchantment.bukkitToMinecraftHolder((Enchantment)Enchantment.SHARPNESS), 1);
            }
        }
        // Both the skin item and the potion item carry the model id.
        itemStack.b(DataComponents.p, new CustomModelData(cmdId));
        return itemStack;
    }

    private PacketPlayOutEntityEquipment getHiddenEquipment(int cmdId) {
        // Cached per model id. Later changes to color, enchanted or the skin do not affect a
        // packet already built for that id.
        PacketPlayOutEntityEquipment packet = this.hiddenEquipmentCache.get(cmdId);
        if (packet == null) {
            net.minecraft.world.item.ItemStack itemStack = this.createItemStack(cmdId, true);
            ArrayList<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> pairList = new ArrayList<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>>();
            pairList.add(new Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>(this.equipmentSlot, itemStack));
            packet = new PacketPlayOutEntityEquipment(this.armorStand.ar(), pairList);
            this.hiddenEquipmentCache.put(cmdId, packet);
        }
        return packet;
    }

    private PacketPlayOutEntityEquipment getEquipment(int cmdId) {
        PacketPlayOutEntityEquipment packet = this.equipmentCache.get(cmdId);
        if (packet == null) {
            net.minecraft.world.item.ItemStack itemStack = this.createItemStack(cmdId, false);
            ArrayList<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>> pairList = new ArrayList<Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>>();
            pairList.add(new Pair<EnumItemSlot, net.minecraft.world.item.ItemStack>(this.equipmentSlot, itemStack));
            packet = new PacketPlayOutEntityEquipment(this.armorStand.ar(), pairList);
            this.equipmentCache.put(cmdId, packet);
        }
        return packet;
    }

    @Override
    public void sendPoseUpdate(List<TrackedPlayer> trackedPlayers) {
        // forceUpdate sends even with no players or an unchanged pose.
        if (!this.forceUpdate) {
            if (trackedPlayers.isEmpty()) {
                return;
            }
            if (!this.poseDirty) {
                return;
            }
        }
        this.sendItemMetadata(trackedPlayers, this.mainItemList);
        this.poseDirty = false;
    }

    @Override
    public void sendMovement(boolean moved, @Nullable LivingEntity riding, List<TrackedPlayer> trackedPlayers) {
        // Returns early only when nothing is forced, nobody is tracking and nothing has moved.
        if (!this.forceUpdate && trackedPlayers.isEmpty() && !this.cloudMoved && !this.armorStandMoved) {
            return;
        }
        // A move resends the synced positions instead of the current ones.
        if (moved) {
            this.syncPositions(trackedPlayers);
            return;
        }
        this.bundlePacket = null;
        for (int i = 0; i < trackedPlayers.size(); ++i) {
            TrackedPlayer p = trackedPlayers.get(i);
            if (!p.isTracking() || !p.receivesMovement()) continue;
            this.sendTeleport(p, this.location.getYaw(), this.cloudPosition, this.armorStandPosition);
        }
        this.cloudMoved = false;
        this.armorStandMoved = false;
    }

    public void syncPositions(List<TrackedPlayer> trackedPlayers) {
        this.refreshPositions();
        this.bundlePacket = null;
        for (int i = 0; i < trackedPlayers.size(); ++i) {
            TrackedPlayer p = trackedPlayers.get(i);
            if (!p.isTracking() || !p.receivesMovement()) continue;
            this.sendTeleport(p, this.location.getYaw(), this.syncedCloudPosition, this.syncedArmorStandPosition);
        }
        this.cloudMoved = false;
    }

    /**
     * Writes the packet id only when entity is true. The value passed as uuid is the entity id,
     * and an empty relative set is written after the position. Unpooled grows the buffer past its
     * 30-byte start when needed.
     */
    PacketDataSerializer encodeSpawn(boolean entity, int uuid, double x, double y, double z, float headYaw, float yaw, boolean movement) {
        PacketDataSerializer buf = new PacketDataSerializer(Unpooled.buffer(30));
        if (entity) {
            buf.l(ProtocolIds.TELEPORT_ENTITY);
        }
        buf.c(uuid);
        PositionMoveRotation.a.encode(buf, new PositionMoveRotation(new Vec3D(x, y, z), Vec3D.c_2, headYaw, yaw));
        Relative.m.encode(buf, Set.of());
        buf.a(movement);
        return buf;
    }

    PacketDataSerializer encodeItemMetadata(int id, List<DataWatcher$Item<?>> items) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(new PacketDataSerializer(Unpooled.buffer(30)), IRegistryCustom.b);
        buf.l(ProtocolIds.SET_ENTITY_DATA);
        buf.c(id);
        this.writeItems(items, buf);
        return buf;
    }

    protected void sendTeleport(TrackedPlayer player, float yaw, PositionSnapshot cloudTarget, PositionSnapshot armorStandTarget) {
        // Sends only the entities flagged as moved, so a call with neither flag set sends nothing.
        if (this.armorStandMoved) {
            PacketDataSerializer spawnPacket = this.encodeSpawn(true, this.armorStandId, armorStandTarget.x, armorStandTarget.y, armorStandTarget.z, yaw, 0.0f, false);
            this.sendBuffer(player.player, spawnPacket);
        }
        if (this.cloudMoved) {
            PacketDataSerializer spawnPacket = this.encodeSpawn(true, this.cloudId, cloudTarget.x, cloudTarget.y, cloudTarget.z, 0.0f, 0.0f, false);
            this.sendBuffer(player.player, spawnPacket);
        }
    }

    @Override
    public void sendFlags(List<TrackedPlayer> trackedPlayers) {
        if (trackedPlayers.isEmpty()) {
            return;
        }
        // bit 0 of the shared entity flags
        if (this.burning) {
            this.flagsItem.a((byte)(this.flagsItem.b() | 1));
        } else {
            this.flagsItem.a((byte)(this.flagsItem.b() & -2));
        }
        this.sendItemMetadata(trackedPlayers, this.flagsItemList);
    }

    private void sendItemMetadata(List<TrackedPlayer> trackedPlayers, List<DataWatcher$Item<?>> items) {
        for (int i = 0; i < trackedPlayers.size(); ++i) {
            TrackedPlayer p = trackedPlayers.get(i);
            if (!p.isTracking() || !p.receivesMetadata()) continue;
            // Encoded again for each player, so no two sends share one buffer.
            PacketDataSerializer metadataPacket = this.encodeItemMetadata(this.armorStandId, items);
            this.sendBuffer(p.player, metadataPacket);
        }
    }

    @Override
    public void sendAttributes(Player player) {
        // Sets the attribute to 1.0 right before reading all attributes into the packet.
        this.armorStand.g(GenericAttributes.s).a(1.0);
        this.sendPlayerPacket(player, new PacketPlayOutUpdateAttributes(this.armorStandId, this.armorStand.eY().c()));
    }

    public void sendPacket(TrackedPlayer trackedPlayer, Packet<?> packet) {
        PacketSender.getInstance().sendPacket(trackedPlayer.player, packet);
    }

    public void sendPlayerPacket(Player player, Packet<?> packet) {
        PacketSender.getInstance().sendPacket(player, packet);
    }

    public void sendBuffer(Player player, PacketDataSerializer packet) {
        PacketSender.sendBuffer(player, packet);
    }

    public void writeItems(List<DataWatcher$Item<?>> items, RegistryFriendlyByteBuf buf) {
        for (DataWatcher$Item<?> item : items) {
            // Each entry is written as accessor id, serializer and current value.
            new DataWatcher$c(item.a().a(), item.a().b(), item.b()).a(buf);
        }
        // end-of-metadata marker
        buf.l(255);
    }

    private void logPacket(Packet<?> packet) {
        DebugLogger.log(packet.getClass().getName());
        if (packet instanceof ClientboundBundlePacket) {
            ClientboundBundlePacket bundlePacket = (ClientboundBundlePacket)packet;
            for (Packet p : bundlePacket.b()) {
                DebugLogger.log(p.getClass().getName());
            }
        }
    }

    private void logSerializer(PacketDataSerializer data) {
        DebugLogger.log(DebugFormat.trace(3, 5));
    }

    static {
        // Runs when the class loads, so a missing DataItem[] field stops the class from loading at
        // all. This happens even on servers where the constructor never uses this field.
        dataItemsField = ReflectionUtil.findField(DataWatcher.class, DataWatcher$Item[].class);
        if (dataItemsField == null) {
            throw new RuntimeException("Failed to get field SynchedEntityData.DataItem[]");
        }
    }

    @Override
    public void sendPacketObject(Player player, Object packet) {
        // The argument must be a Packet, or the cast throws ClassCastException.
        this.sendPlayerPacket(player, (Packet)packet);
    }
}
