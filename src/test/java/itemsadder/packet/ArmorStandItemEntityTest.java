/*
 * Checks ArmorStandItemEntity, a display built only from packets. An armor stand and an area
 * effect cloud are spawned in a bundle with a mount packet linking them. Equipment, head pose,
 * movement, flags, attributes and destruction are then sent to tracked players. Packet objects are
 * read from the player's recorded packet list, while serialized ones are drained from the embedded
 * Netty channel and parsed byte by byte. Further tests check what a tracked player's settings
 * filter out, that unchanged state sends nothing unless forced, and that equipment packets are
 * cached per id.
 */
package itemsadder.packet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import io.netty.buffer.ByteBuf;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutMount;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.protocol.game.PacketPlayOutUpdateAttributes;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack;
import org.bukkit.inventory.EquipmentSlot;
import org.junit.jupiter.api.Test;

class ArmorStandItemEntityTest
{
    static final PluginHost host = new PluginHost();
    static final List<Packet<?>> sent = host.player.getHandle().g.sent;
    /**
     * JUnit's default per-method lifecycle rebuilds these instance fields for each test, so every
     * test gets a fresh display and tracked player, while the static packet list and channel carry
     * over between tests.
     */
    final ArmorStandItemEntity display = new ArmorStandItemEntity(new Location(host.world, 10, 64, 20), EquipmentSlot.HEAD, false, false, true);
    final TrackedPlayer steve = new TrackedPlayer(host.player);
    final List<TrackedPlayer> players = List.of(steve);

    static Packet<?> last()
    {
        return sent.get(sent.size() - 1);
    }

    /** The serialized packets the player got since the last call. */
    static List<ByteBuf> buffers() throws Exception
    {
        // readOutbound removes and returns the next written message, or null once the channel is
        // empty, so each call drains everything written since the previous one; messages that are
        // not ByteBuf are skipped.
        EmbeddedChannel channel = (EmbeddedChannel) ((NetworkManager) PacketSender4.connectionField.get(host.player.getHandle().g)).n;
        List<ByteBuf> buffers = new ArrayList<>();
        for (Object out; (out = channel.readOutbound()) != null; )
            if (out instanceof ByteBuf buf)
                buffers.add(buf);
        return buffers;
    }

    /**
     * Decodes a protocol VarInt. Each byte adds its low 7 bits at the next 7-bit shift, and a byte
     * that reads as non-negative has its top bit clear and ends the number; for example, bytes
     * 0xAC 0x02 give 44 + 2 × 128 = 300.
     */
    static int readVarInt(ByteBuf buf)
    {
        int value = 0;
        for (int shift = 0; ; shift += 7)
        {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if (b >= 0)
                return value;
        }
    }

    @Test
    void theDisplaySpawnsDressesPosesMovesAndIsDestroyedAsPacketsOnly() throws Exception
    {
        // Drains bytes left by earlier tests, so the pose read below starts at the first new
        // message.
        buffers();
        display.sendBundleTo(players);
        List<Packet<?>> bundle = ((ClientboundBundlePacket) last()).b();
        PacketPlayOutSpawnEntity stand = (PacketPlayOutSpawnEntity) bundle.get(0);
        // Bundle positions 0 and 2 hold the two spawn packets, and position 4 holds the mount
        // packet.
        PacketPlayOutSpawnEntity cloud = (PacketPlayOutSpawnEntity) bundle.get(2);
        assertEquals(EntityTypes.ARMOR_STAND, stand.i());
        assertEquals(EntityTypes.AREA_EFFECT_CLOUD, cloud.i());
        assertEquals(List.of(10.0, 64.0, 20.0), List.of(stand.d(), stand.e(), stand.f()));
        PacketPlayOutMount mount = (PacketPlayOutMount) bundle.get(4);
        assertEquals(cloud.b(), mount.a);
        assertArrayEquals(new int[]{stand.b()}, mount.b);
        assertEquals(List.of(), host.world.getHandle().getEntities()); // packets only

        display.potionColor = 0x00FF00;
        display.sendEquipment(players, 12);
        // potionColor, set first, shows up as the colour of the equipped item, and the id 12 comes
        // back as the single float 12.0 in its data.
        ItemStack normal = ((PacketPlayOutEntityEquipment) last()).e().get(0).getSecond();
        assertEquals(EnumItemSlot.f, ((PacketPlayOutEntityEquipment) last()).e().get(0).getFirst());
        assertEquals(Items.tK, normal.h());
        assertEquals(0x00FF00, normal.a(DataComponents.R).f().get());
        assertEquals(List.of(12.0f), normal.a(DataComponents.p).floats());
        display.sendCustomEquipment(players, 12);
        // sendCustomEquipment sends a colour other than potionColor.
        assertEquals(16744062, ((PacketPlayOutEntityEquipment) last()).e().get(0).getSecond().a(DataComponents.R).f().get());
        display.showItemTo(null, players, new org.bukkit.inventory.ItemStack(Material.DIAMOND_SWORD));
        assertEquals(Material.DIAMOND_SWORD, CraftItemStack.asBukkitCopy(((PacketPlayOutEntityEquipment) last()).e().get(0).getSecond()).getType());

        display.setArmorPose(10, 20, 30);
        display.sendArmorUpdate(players);
        ByteBuf pose = buffers().get(0);
        // The packet id fits in one VarInt byte, so readByte reads it; the entity id follows, and
        // after the pose values 255 ends the metadata list.
        assertEquals(ProtocolIds.ENTITY_METADATA_ID, pose.readByte());
        assertEquals(stand.b(), readVarInt(pose));
        assertEquals(16, pose.readByte()); // head pose
        assertEquals(9, readVarInt(pose)); // rotations
        assertEquals(List.of(10f, 20f, 30f), List.of(pose.readFloat(), pose.readFloat(), pose.readFloat()));
        assertEquals(255, pose.readUnsignedByte());

        display.setYaw(90);
        display.moveTo(new Location(host.world, 11, 65, 21));
        display.sendUpdates(false, null, players);
        List<ByteBuf> teleports = buffers();
        // The move sends two teleports; the first is the stand's, with x, y and z as doubles.
        assertEquals(2, teleports.size());
        ByteBuf standTeleport = teleports.get(0);
        assertEquals(ProtocolIds.TELEPORT_ID, standTeleport.readByte());
        assertEquals(stand.b(), readVarInt(standTeleport));
        assertEquals(List.of(11.0, 65.0, 21.0), List.of(standTeleport.readDouble(), standTeleport.readDouble(), standTeleport.readDouble()));
        // 24 bytes lie between the position and the yaw float.
        standTeleport.skipBytes(24);
        assertEquals(90f, standTeleport.readFloat());

        display.glowing = true;
        display.sendFlagsUpdate(players);
        ByteBuf flags = buffers().get(0);
        // Skips the one-byte packet id to reach the entity id.
        flags.skipBytes(1);
        assertEquals(stand.b(), readVarInt(flags));
        assertEquals(List.of(0, 0), List.of((int) flags.readByte(), readVarInt(flags))); // shared flags, byte
        assertEquals(0x60, flags.readByte()); // invisible, and glowing

        display.sendAttributesUpdate(host.player);
        assertEquals(stand.b(), ((PacketPlayOutUpdateAttributes) last()).b);

        display.sendDestroyTo(steve);
        // Destroying lists the stand id before the cloud id, in one packet.
        assertArrayEquals(new int[]{stand.b(), cloud.b()}, ((PacketPlayOutEntityDestroy) last()).a());
    }

    @Test
    void playersGetOnlyWhatTheyTake() throws Exception
    {
        int before = sent.size();
        steve.visible = false;
        steve.equipmentHidden = true;
        display.sendBundleTo(players);
        display.sendEquipment(players, 1);
        display.sendEquipmentTo(steve, 1);
        display.sendCustomEquipment(players, 1);
        display.showItemTo(null, players, new org.bukkit.inventory.ItemStack(Material.STONE));
        display.setArmorPose(1, 2, 3);
        display.sendArmorUpdate(players);
        // A hidden player gets no packet objects and no bytes, so neither the spawn bundle, the
        // equipment nor the pose reached steve.
        assertEquals(before, sent.size());
        assertEquals(List.of(), buffers());

        steve.visible = true;
        steve.receivesPositions = false;
        steve.receivesMetadata = false;
        display.moveTo(new Location(host.world, 0, 0, 0));
        display.sendUpdates(false, null, players);
        display.sendFlagsUpdate(players);
        // Once visible, a player that takes neither positions nor metadata still gets nothing from
        // the move or the flags.
        assertEquals(List.of(), buffers());
    }

    @Test
    void onlyChangedPartsAreSentAndAForcedTeleportSendsTheSnapshot() throws Exception
    {
        buffers();
        display.setArmorPose(0, 0, 0.0001f); // the pose it has, within tolerance
        display.sendArmorUpdate(players);
        display.moveTo(new Location(host.world, 10, 64, 20)); // where it is
        display.sendUpdates(false, null, players);
        assertFalse(display.setYaw(0));
        // A pose within tolerance, the current position and an unchanged yaw are not changes, so
        // nothing is written and setYaw reports false.
        assertEquals(List.of(), buffers());
        display.forceSend = true;
        display.sendArmorUpdate(List.of());
        assertEquals(0, buffers().size()); // forced, but nobody to send to
        // forceSend resends the unchanged pose, but only to the players passed in.
        display.sendArmorUpdate(players);
        assertEquals(1, buffers().size());
        display.forceSend = false;

        display.moveTo(new Location(host.world, 12, 64, 20));
        display.sendUpdates(true, null, players);
        List<ByteBuf> sync = buffers();
        assertEquals(2, sync.size());
        sync.get(1).skipBytes(1);
        readVarInt(sync.get(1));
        // A forced sendUpdates writes two messages, and the second carries the new x of 12.0.
        assertEquals(12.0, sync.get(1).readDouble());
        display.sendUpdates(false, null, players);
        assertEquals(1, buffers().size()); // the armor stand stays dirty after a forced teleport
        display.sendUpdates(false, null, players);
        assertEquals(0, buffers().size());
    }

    @Test
    void equipmentPacketsAreKeptPerIdAndMinusOneIsEmpty()
    {
        display.sendEquipment(players, 5);
        Packet<?> first = last();
        display.potionColor = 0xFF0000;
        display.sendEquipment(players, 5);
        // The packet for id 5 is kept and resent as is, so the later potionColor change does not
        // reach it.
        assertSame(first, last());
        display.sendEquipment(players, -1);
        assertEquals(Material.AIR, CraftItemStack.asBukkitCopy(((PacketPlayOutEntityEquipment) last()).e().get(0).getSecond()).getType());
        // An id of -1 gives an empty AIR item with no colour.
        assertNull(((PacketPlayOutEntityEquipment) last()).e().get(0).getSecond().a(DataComponents.R));
    }
}
