/*
 * Shows a display built from two entities, an armor stand riding an area effect cloud, and swaps
 * the item in one equipment slot of the stand by model number. The constructor creates both
 * entities from the world's handle, records their ids and starting positions, and keeps the
 * stand's pose and flags data entries so later changes are written straight into them. Spawning
 * goes out as one bundle of spawn, metadata and mount packets. Equipment, pose, fire-flag,
 * attribute and movement updates then go to each tracked player, with movement and metadata
 * written as hand-built byte buffers and sent raw. Equipment packets are cached per model number,
 * in one cache per color mode.
 */
package itemsadder.packet;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.mojang.datafixers.util.Pair;

import io.netty.buffer.Unpooled;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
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
import org.bukkit.craftbukkit.v1_21_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R3.enchantments.CraftEnchantment;
import org.bukkit.craftbukkit.v1_21_R3.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class EquipmentDisplay extends VirtualEntityBase {

   /**
    * Supplies the entity id, the spawn data and the metadata for the displayed item; the stand is
    * the entity that holds the equipment.
    */
   private final EntityArmorStand armorStand;
   /**
    * The carrier entity the stand is mounted on; it gets its own id and position snapshot, which
    * are moved apart from the stand's.
    */
   private final EntityAreaEffectCloud areaCloud;
   /**
    * Built once with both entity ids, so a single packet removes the whole display for a player.
    */
   private final PacketPlayOutEntityDestroy destroyPacket;
   /**
    * The stand's data entry for the pose that matches the slot; setPose writes into it and
    * sendHeadItems sends it.
    */
   private final DataWatcher$Item poseItem;
   /**
    * The entity flags entry; updateOnFireFlag flips its lowest bit and sends it.
    */
   private final DataWatcher$Item flagsItem;
   /**
    * Single-element lists built once in the constructor and reused on every metadata send, so no
    * list is allocated per update.
    */
   private final List headItems;
   private final List flagItems;
   private final EnumItemSlot slot;
   ClientboundBundlePacket bundlePacket;
   /**
    * Reflective access to the data item array, used only when ReflectionUtil reports no item
    * getter.
    */
   static Field dataItemsField = ReflectionUtil.findField(DataWatcher.class, DataWatcher$Item[].class);

   static {
      // Fails at class load if the field was not found, rather than failing later with a null
      // field in the constructor.
      if (dataItemsField == null) {
         throw new RuntimeException("Failed to get field SynchedEntityData.DataItem[]");
      }
   }


   public EquipmentDisplay(Location location, EquipmentSlot equipmentSlot, boolean useSkin, boolean canSeeItem, boolean hideStand) {
      super(location, useSkin);
      WorldServer world = ((CraftWorld)location.getWorld()).getHandle();
      this.armorStand = new EntityArmorStand(world, location.getX(), location.getY(), location.getZ());
      this.standPosition = new PositionSnapshot(this.armorStand.dt().d, this.armorStand.dt().e, this.armorStand.dt().f);
      this.standEntityId = this.armorStand.ar();
      this.armorStand.f(true);
      this.armorStand.p(false);
      this.armorStand.k(true);
      this.armorStand.b(true);
      // Passes false only when canSeeItem is false and hideStand is true, for example (false,
      // true) gives false while (false, false) gives true.
      this.armorStand.v(canSeeItem || !hideStand);
      this.armorStand.v(0.0F);
      this.armorStand.w(0.0F);
      this.areaCloud = new EntityAreaEffectCloud(world, location.getX(), location.getY(), location.getZ());
      this.cloudEntityId = this.areaCloud.ar();
      this.cloudPosition = new PositionSnapshot(this.areaCloud.dt().d, this.areaCloud.dt().e, this.areaCloud.dt().f);
      // The cloud's settings are applied before its metadata is read in createBundlePacket, so
      // they are what the clients receive.
      this.areaCloud.af = Integer.MIN_VALUE;
      this.areaCloud.a(-1);
      this.areaCloud.c(Integer.MIN_VALUE);
      this.areaCloud.a(0.0F);
      this.areaCloud.a(new PotionContents(this.areaCloud.k.e(), Optional.of(Integer.valueOf((new Color(0, 0, 0, 0)).getRGB())), this.areaCloud.k.d(), this.areaCloud.k.g()));
      this.areaCloud.k(true);
      // Stored for the base class as 0.75 times a value read from the cloud, so a value of 2.0
      // gives an offset of 1.5.
      this.mountOffset = this.areaCloud.aq().n().b() * 0.75D;
      // Teleport and last-known snapshots start as copies, so later edits to one snapshot do not
      // move the others.
      this.teleportCloudPosition = this.cloudPosition.copy();
      this.teleportStandPosition = this.standPosition.copy();
      this.lastCloudPosition = this.cloudPosition.copy();
      this.lastStandPosition = this.standPosition.copy();
      this.destroyPacket = new PacketPlayOutEntityDestroy(new int[]{this.armorStand.ar(), this.areaCloud.ar()});
      // Converts the Bukkit slot through its name; every equipment, pose and packet choice below
      // depends on this value.
      this.slot = EnumItemSlot.a(SlotMapper.toNmsSlotName(equipmentSlot));
      // Both branches fetch the same two entries, one through the getter and one by indexing the
      // raw array with each accessor's id.
      if (ReflectionUtil.hasDataItemGetter()) {
         // Which pose accessor is used depends only on whether the slot is EnumItemSlot.a.
         this.poseItem = this.armorStand.au().b(this.slot == EnumItemSlot.a? EntityArmorStand.bM : EntityArmorStand.bJ);
         // The flags accessor is the first static DataWatcherObject field declared on Entity.
         this.flagsItem = this.armorStand.au().b((DataWatcherObject)ReflectionUtil.getStaticFieldValue(Entity.class, DataWatcherObject.class, 0));
      } else {
         try {
            DataWatcher$Item[] items = (DataWatcher$Item[])dataItemsField.get(this.armorStand.au());
            this.poseItem = items[this.slot == EnumItemSlot.a? EntityArmorStand.bM.a() : EntityArmorStand.bJ.a()];
            this.flagsItem = items[((DataWatcherObject)ReflectionUtil.getStaticFieldValue(Entity.class, DataWatcherObject.class, 0)).a()];
         } catch (IllegalAccessException e) {
            // An access failure here leaves the entries unset, so construction is aborted.
            throw new RuntimeException(e);
         }
      }

      this.headItems = Lists.newArrayList(new DataWatcher$Item[]{this.poseItem});
      this.flagItems = Lists.newArrayList(new DataWatcher$Item[]{this.flagsItem});
   }

   /**
    * Writes a new value and sets poseChanged only when some axis differs as judged by nearlyEqual,
    * so repeated identical poses cause no metadata traffic.
    */
   @Override
   public void setPose(float x, float y, float z) {
      Vector3f currentPose = (Vector3f)this.poseItem.b();
      if(!nearlyEqual(currentPose.b(), x) || !nearlyEqual(currentPose.c(), y) || !nearlyEqual(currentPose.d(), z)) {
         this.poseItem.a(new Vector3f(x, y, z));
         this.poseChanged = true;
      }

   }

   /**
    * Returns false without touching the stand when the base class rejects the yaw; otherwise the
    * stand's stored yaw, later used as head yaw in its spawn packet, takes the value too.
    */
   @Override
   public boolean setYaw(float yaw) {
      if(!super.setYaw(yaw)) {
         return false;
      } else {
         this.armorStand.aZ = yaw;
         this.armorStand.v(yaw);
         return true;
      }
   }

   /**
    * Places the entity at the given snapshot instead of reading the entity's own position, with a
    * fixed data value of 0 and the given head yaw.
    */
   private static PacketPlayOutSpawnEntity createSpawnPacket(Entity entity, PositionSnapshot position, double headYaw) {
      return new PacketPlayOutSpawnEntity(entity.ar(), entity.cG(), position.x, position.y, position.z, entity.dN(), entity.dL(), entity.aq(), 0, entity.dy(), headYaw);
   }

   /**
    * Hands the current pose value to the stand first, so the stand's data matches poseItem before
    * its metadata is read. The mount is the last packet in the bundle, after both spawns, since it
    * refers to both entity ids.
    */
   private ClientboundBundlePacket createBundlePacket() {
      if(this.slot == EnumItemSlot.a) {
         this.armorStand.d((Vector3f)this.poseItem.b());
      } else {
         this.armorStand.a((Vector3f)this.poseItem.b());
      }

      PacketPlayOutSpawnEntity armorStandPacket = createSpawnPacket(this.armorStand, this.standPosition, this.armorStand.aZ);
      PacketPlayOutEntityMetadata armorStandMetadata = new PacketPlayOutEntityMetadata(this.armorStand.ar(), this.armorStand.au().c());
      PacketPlayOutSpawnEntity cloudPacket = createSpawnPacket(this.areaCloud, this.cloudPosition, 0.0D);
      PacketPlayOutEntityMetadata cloudMetadata = new PacketPlayOutEntityMetadata(this.areaCloud.ar(), this.areaCloud.au().c());
      // the armor stand rides the invisible cloud
      this.areaCloud.q = ImmutableList.of(this.armorStand);
      PacketPlayOutMount mount = new PacketPlayOutMount(this.areaCloud);
      return new ClientboundBundlePacket(List.of(armorStandPacket, armorStandMetadata, cloudPacket, cloudMetadata, mount));
   }

   /**
    * One bundle is built per call and shared by every active player in the list; inactive players
    * are skipped.
    */
   @Override
   public void showTo(List trackedPlayers) {
      ClientboundBundlePacket bundlePacket = this.createBundlePacket();


      for (int i = 0; i < trackedPlayers.size(); i++) {
         TrackedPlayer trackedPlayer = (TrackedPlayer) trackedPlayers.get(i);
         if(trackedPlayer.isActive()) {
            sendPacket(trackedPlayer, bundlePacket);
         }
      }

   }

   /**
    * Sends the full bundle to this one player without checking isActive.
    */
   @Override
   public void showTo(TrackedPlayer player) {
      ClientboundBundlePacket bundlePacket = createBundlePacket();
      sendPacket(player, bundlePacket);
   }

   @Override
   public void hideFrom(TrackedPlayer player) {
      sendPacket(player.player, this.destroyPacket);
   }

   /**
    * Looks up or builds the cached packet for itemModel, then skips players whose equipment is
    * hidden; isActive is not checked here.
    */
   @Override
   public void updateEquipment(List trackedPlayers, int itemModel) {
      PacketPlayOutEntityEquipment equipmentPacket = this.getEquipment(itemModel);


      for (int i = 0; i < trackedPlayers.size(); i++) {
         TrackedPlayer trackedPlayer = (TrackedPlayer) trackedPlayers.get(i);
         if(!trackedPlayer.isEquipmentHidden()) {
            sendPacket(trackedPlayer.player, equipmentPacket);
         }
      }

   }

   @Override
   public void updateEquipmentFor(TrackedPlayer player, int itemModel)
   {
      PacketPlayOutEntityEquipment equipmentPacket = this.getEquipment(itemModel);
      if(!player.isEquipmentHidden())
      {
         sendPacket(player.player, equipmentPacket);
      }
   }

   /**
    * Same filtering as updateEquipment, but the item comes from the alternate cache with the fixed
    * color.
    */
   @Override
   public void updateAltEquipment(List trackedPlayers, int itemModel) {
      PacketPlayOutEntityEquipment equipmentPacket = this.getAltEquipment(itemModel);


      for (int i = 0; i < trackedPlayers.size(); i++) {
         TrackedPlayer trackedPlayer = (TrackedPlayer) trackedPlayers.get(i);
         if(!trackedPlayer.isEquipmentHidden()) {
            sendPacket(trackedPlayer.player, equipmentPacket);
         }
      }

   }

   /**
    * asNMSCopy gives a separate item, so the calls with six component keys below leave the
    * caller's ItemStack untouched. Unlike the model-number updates, this item is not cached, and
    * players are filtered by isActive rather than by hidden equipment.
    */
   @Override
   public void sendEquipment(@Nullable Player target, List trackedPlayers, ItemStack item) {
      net.minecraft.world.item.ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
      nmsItem.d(DataComponents.h);
      nmsItem.d(DataComponents.g);
      nmsItem.d(DataComponents.j);
      nmsItem.d(DataComponents.o);
      nmsItem.d(DataComponents.ag);
      nmsItem.d(DataComponents.b);
      List equipmentList = new ArrayList();
      equipmentList.add(new Pair(this.slot, nmsItem));
      PacketPlayOutEntityEquipment equipmentPacket = new PacketPlayOutEntityEquipment(this.armorStand.ar(), equipmentList);


      for (int i = 0; i < trackedPlayers.size(); i++) {
         TrackedPlayer trackedPlayer = (TrackedPlayer) trackedPlayers.get(i);
         if(trackedPlayer.isActive()) {
            sendPacket(trackedPlayer.player, equipmentPacket);
         }
      }
   }

   /**
    * A model number of -1 gives an air item, so sending it empties the slot. Otherwise the item is
    * a skull when useSkullItem is set and a skin is present, or else Items.ti with potion
    * contents; the potion color is potionColor, or the fixed value 16744062 when fixedColor is
    * set. Both kinds then get custom model data, for example 1005 becomes the single float 1005.0.
    */
   private net.minecraft.world.item.ItemStack buildItemStack(int customModelData, boolean fixedColor) {
      if(customModelData == -1) {
         return CraftItemStack.asNMSCopy(new ItemStack(Material.AIR));
      } else {
         Object nmsItem;
         if(useSkullItem && this.playerSkin != null) {
            nmsItem = CraftItemStack.asNMSCopy(VirtualEntityBase.createSkullItem(this.playerSkin));
         } else {
            nmsItem = new net.minecraft.world.item.ItemStack(Items.ti, 1);
            // fixedColor uses a fixed color instead of potionColor. The alternate cache stores these
            // stacks apart from the normal ones.
            if(!fixedColor) {
               ((net.minecraft.world.item.ItemStack)nmsItem).b(DataComponents.Q, new PotionContents(PotionContents.a.e(), Optional.of(Integer.valueOf(potionColor)), PotionContents.a.d(), PotionContents.a.g()));
            } else {
               ((net.minecraft.world.item.ItemStack)nmsItem).b(DataComponents.Q, new PotionContents(PotionContents.a.e(), Optional.of(Integer.valueOf(16744062)), PotionContents.a.d(), PotionContents.a.g()));
            }

            // Adds SHARPNESS at level 1 only to the potion-based item, not to the skull.
            if(enchanted) {
               ((net.minecraft.world.item.ItemStack)nmsItem).a(CraftEnchantment.bukkitToMinecraftHolder(Enchantment.SHARPNESS), 1);
            }
         }

         ((net.minecraft.world.item.ItemStack)nmsItem).b(DataComponents.p, new CustomModelData(List.of(Float.valueOf((float)customModelData)), List.of(), List.of(), List.of()));
         return (net.minecraft.world.item.ItemStack)nmsItem;
      }
   }

   /**
    * The first request for a model number builds and stores the packet; later requests return that
    * same packet. Cached packets embed the stand's id and slot, which do not change for this
    * instance.
    */
   private PacketPlayOutEntityEquipment getAltEquipment(int data) {
      PacketPlayOutEntityEquipment packet = (PacketPlayOutEntityEquipment)this.altEquipmentCache.get(data);
      if(packet == null) {
         net.minecraft.world.item.ItemStack item = this.buildItemStack(data, true);
         List equipmentList = new ArrayList();
         equipmentList.add(new Pair(this.slot, item));
         packet = new PacketPlayOutEntityEquipment(this.armorStand.ar(), equipmentList);
         this.altEquipmentCache.put(data, packet);
      }

      return packet;
   }

   /**
    * Same caching as getAltEquipment but keyed in equipmentCache and built with the potionColor
    * item, so the two color modes never share an entry.
    */
   private PacketPlayOutEntityEquipment getEquipment(int data) {
      PacketPlayOutEntityEquipment packet = (PacketPlayOutEntityEquipment)this.equipmentCache.get(data);
      if(packet == null) {
         net.minecraft.world.item.ItemStack item = this.buildItemStack(data, false);
         List equipmentList = new ArrayList();
         equipmentList.add(new Pair(this.slot, item));
         packet = new PacketPlayOutEntityEquipment(this.armorStand.ar(), equipmentList);
         this.equipmentCache.put(data, packet);
      }

      return packet;
   }

   @Override
   public void sendHeadItems(List trackedPlayers) {
      // Reads as forceUpdate || (non-empty list && poseChanged). With forceUpdate set and no
      // players, nothing is sent but poseChanged is still cleared.
      if(this.forceUpdate || !trackedPlayers.isEmpty() && this.poseChanged) {
         this.sendMetadata(trackedPlayers, this.headItems);
         this.poseChanged = false;
      }
   }

   @Override
   public void updateViewers(boolean teleported, @Nullable LivingEntity entity, List trackedPlayers) {
      // A teleport sends the teleport snapshots through sendTeleport. Otherwise the current
      // snapshots go to each active player that can receive movement, and both moved flags are
      // cleared only after the loop, so every player gets the same set of packets.
      if(this.forceUpdate || !trackedPlayers.isEmpty() || this.cloudMoved || this.standMoved) {
         if(teleported) {
            this.sendTeleport(trackedPlayers);
         } else {
            this.bundlePacket = null;


            for (int i = 0; i < trackedPlayers.size(); i++) {
               TrackedPlayer trackedPlayer = (TrackedPlayer) trackedPlayers.get(i);
               if (trackedPlayer.isActive() && trackedPlayer.canReceiveMovement()) {
                  this.sendPositionPackets(trackedPlayer, this.currentLocation.getYaw(), this.cloudPosition, this.standPosition);
               }
            }

            this.cloudMoved = false;
            this.standMoved = false;
         }
      }

   }

   /**
    * updateSnapshots runs before the loop so the teleport snapshots are current when sent. Only
    * cloudMoved is cleared afterwards.
    */
   public void sendTeleport(List trackedPlayers) {
      this.updateSnapshots();
      this.bundlePacket = null;

      for (int i = 0; i < trackedPlayers.size(); i++) {
         TrackedPlayer trackedPlayer = (TrackedPlayer) trackedPlayers.get(i);
         if(trackedPlayer.isActive() && trackedPlayer.canReceiveMovement()) {
            this.sendPositionPackets(trackedPlayer, this.currentLocation.getYaw(), this.teleportCloudPosition, this.teleportStandPosition);
         }
      }

      this.cloudMoved = false;
   }

   /**
    * The buffer starts at 30 bytes and grows as needed. After the entity id it writes position
    * with rotation, an empty set of relative flags, and the on-ground value, in that order.
    */
   PacketDataSerializer createTeleportPacket(boolean withPacketId, int entityId, double x, double y, double z, float yaw, float pitch, boolean onGround) {
      PacketDataSerializer out = new PacketDataSerializer(Unpooled.buffer(30));
      // The packet id is written only when withPacketId is set. Without it the buffer starts directly
      // with the entity id.
      if(withPacketId) {
         out.l(ProtocolIds.TELEPORT_ENTITY);
      }

      out.c(entityId);
      PositionMoveRotation.a.encode(out, new PositionMoveRotation(new Vec3D(x, y, z), Vec3D.c_2, yaw, pitch));
      Relative.m.encode(out, Set.of());
      out.a(onGround);
      return out;
   }

   /**
    * Always written with the packet id, followed by the entity id and the encoded data items.
    */
   PacketDataSerializer createMetadataPacket(int entityId, List dataItems) {
      RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf(new PacketDataSerializer(Unpooled.buffer(30)), IRegistryCustom.b);
      out.l(ProtocolIds.SET_ENTITY_DATA);
      out.c(entityId);
      this.writeDataItems(dataItems, out);
      return out;
   }

   /**
    * Each entity is sent only if its moved flag is set: the stand with the given yaw and the cloud
    * with zero yaw. Pitch is always zero and on-ground false.
    */
   protected void sendPositionPackets(TrackedPlayer trackedPlayer, float yaw, PositionSnapshot areaCloudPosition, PositionSnapshot standPosition) {
      PacketDataSerializer buffer;
      if(this.standMoved) {
         buffer = this.createTeleportPacket(true, this.standEntityId, standPosition.x, standPosition.y, standPosition.z, yaw, 0.0F, false);
         this.sendRaw(trackedPlayer.player, buffer);
      }

      if(this.cloudMoved) {
         buffer = this.createTeleportPacket(true, this.cloudEntityId, areaCloudPosition.x, areaCloudPosition.y, areaCloudPosition.z, 0.0F, 0.0F, false);
         this.sendRaw(trackedPlayer.player, buffer);
      }

   }

   @Override
   public void updateOnFireFlag(List trackedPlayers) {
      if(!trackedPlayers.isEmpty()) {
         // bit 0x01 of the entity flags marks the entity as burning
         if(this.onFire) {
            // With flags 0b00000100, OR 1 gives 0b00000101; AND -2, which is 0b11111110, turns it
            // back to 0b00000100 and leaves the other bits as they were.
            this.flagsItem.a(Byte.valueOf((byte)(((Byte)this.flagsItem.b()).byteValue() | 1)));
         } else {
            this.flagsItem.a(Byte.valueOf((byte)(((Byte)this.flagsItem.b()).byteValue() & -2)));
         }

         // Sent only when at least one player is tracked; with an empty list the flag is not
         // changed at all.
         this.sendMetadata(trackedPlayers, this.flagItems);
      }

   }

   /**
    * Builds a fresh buffer for each qualifying player, always addressed to the stand's entity id.
    */
   private void sendMetadata(List trackedPlayers, List dataItemsList) {


      for (int i = 0; i < trackedPlayers.size(); i++) {
         TrackedPlayer trackedPlayer = (TrackedPlayer) trackedPlayers.get(i);
         if(trackedPlayer.isActive() && trackedPlayer.canReceiveMetadata()) {
            PacketDataSerializer metadataPacket = this.createMetadataPacket(this.standEntityId, dataItemsList);
            this.sendRaw(trackedPlayer.player, metadataPacket);
         }
      }

   }

   @Override
   public void sendAttributeUpdate(Player player) {
      // Writes 1.0 into the stand's attribute instance for GenericAttributes.s before reading the
      // attribute set, so this one player receives the updated value.
      this.armorStand.g(GenericAttributes.s).a(1.0D);
      PacketPlayOutUpdateAttributes packet = new PacketPlayOutUpdateAttributes(this.standEntityId, this.armorStand.eY().c());
      this.sendPacket(player, packet);
   }

   public void sendPacket(TrackedPlayer trackedPlayer, Packet packet) {
      PacketSender.getInstance().sendPacket(trackedPlayer.player, packet);
   }

   public void sendPacket(Player player, Packet packet) {
      PacketSender.getInstance().sendPacket(player, packet);
   }

   public void sendRaw(Player player, PacketDataSerializer byteBuf) {
      PacketSender.sendRaw(player, byteBuf);
   }

   /**
    * Each entry is rewritten from its accessor id, serializer and current value. The final 255
    * marks the end of the entry list for the reader.
    */
   public void writeDataItems(List dataItems, RegistryFriendlyByteBuf buf) {
      for (Object o : dataItems) {
         DataWatcher$Item item = (DataWatcher$Item) o;
         (new DataWatcher$c(item.a().a(), item.a().b(), item.b())).a(buf);
      }

      buf.l(255);
   }

   private void logPacket(Packet packet) {
      DebugLogger.log(packet.getClass().getName());
      if (packet instanceof ClientboundBundlePacket) {
         ClientboundBundlePacket bp = (ClientboundBundlePacket) packet;
         Iterator it = bp.b().iterator();

         while(it.hasNext()) {
            Packet pp = (Packet)it.next();
            DebugLogger.log(pp.getClass().getName());
         }
      }

   }

   private void logSerializer(PacketDataSerializer ser) {
      DebugLogger.log(DebugFormat.format(3, 5));
   }

   /**
    * Casts to Packet, so a non-Packet argument throws ClassCastException.
    */
   @Override
   public void sendPacketObject(Player player, Object packet) {
      sendPacket(player, (Packet)packet);
   }
}
