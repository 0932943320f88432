/*
 * Exercises PacketSender and PacketBridge on the host with two players: one at the origin and a
 * second moved 200 blocks away. Each connection records the packets sent through it, which
 * received() reads and clears. The first player's embedded Netty channel shows what actually
 * reached the wire. drain() empties both lists and that channel before every test, so each
 * assertion sees only the packets from its own steps.
 */
package itemsadder.packet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.mojang.datafixers.util.Pair;

import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.chat.numbers.BlankFormat;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundTransferPacket;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.ClientboundSetScorePacket;
import net.minecraft.network.protocol.game.PacketPlayInBlockDig;
import net.minecraft.network.protocol.game.PacketPlayInSteerVehicle;
import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutEntityHeadRotation;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.network.protocol.game.PacketPlayOutNamedSoundEffect;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.protocol.game.PacketPlayOutStopSound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.sounds.SoundCategory;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.ItemStack;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.entity.ItemDisplay;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PacketsTest
{
    static final PluginHost host = new PluginHost();
    static final CraftPlayer steve = host.player;
    static final CraftPlayer alex = host.server.addPlayer("Alex", host.world);

    static
    {
        // At x = 200 the second player is outside the 160-block range around the origin, so sounds
        // and tracker broadcasts near the origin skip it.
        alex.getHandle().a_(200, 0, 0); // the view distance is 10 chunks: 160 blocks
    }

    /**
     * The bridge is looked up on each call rather than held in a field.
     */
    static PacketBridge bridge()
    {
        return (PacketBridge) ServiceLocator.get(PacketBridge.class);
    }

    @BeforeEach
    void drain() throws Exception
    {
        received(steve);
        received(alex);
        while (channel(steve).readOutbound() != null) ;
    }

    /**
     * The list is copied before it is cleared, so the returned list survives the clear.
     */
    static List<Packet<?>> received(CraftPlayer player)
    {
        List<Packet<?>> sent = List.copyOf(player.getHandle().g.sent);
        player.getHandle().g.sent.clear();
        return sent;
    }

    static EmbeddedChannel channel(CraftPlayer player) throws Exception
    {
        // Uses the reflected PacketSender4.connectionField to reach the NetworkManager, then takes
        // its channel field n, which the host sets up as an EmbeddedChannel.
        return (EmbeddedChannel) ((NetworkManager) PacketSender4.connectionField.get(player.getHandle().g)).n;
    }

    @Test
    void packetsReachOnePlayerTheTrackersOrTheWireFromTheStart() throws Exception
    {
        PacketSender sender = PacketSender.getInstance();
        // A packet sent to one player is recorded and passes the whole pipeline as the same
        // object. The other player gets nothing.
        Packet<?> destroy = (Packet<?>) bridge().createRawDestroyPacket(7);
        sender.sendPacket(steve, destroy);
        assertEquals(List.of(destroy), received(steve));
        assertSame(destroy, channel(steve).readOutbound()); // through the whole pipeline
        assertEquals(List.of(), received(alex));

        AtomicReference<ItemDisplay> seen = new AtomicReference<>();
        // The consumer receives the display before spawnItemDisplay returns it. Broadcasting from
        // the display reaches only its trackers, which here is just the nearby player.
        ItemDisplay display = bridge().spawnItemDisplay(new Location(host.world, 1.5, 64, 2), seen::set);
        assertSame(display, seen.get());
        assertEquals(1.5, display.getLocation().getX());
        sender.broadcastPacket(((org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntity) display).getHandle(), destroy);
        assertEquals(List.of(destroy), received(steve));
        assertEquals(List.of(), received(alex));

        // a player entity gets the packet itself besides its trackers
        sender.broadcastPacket(alex.getHandle(), destroy);
        // The far player receives its own broadcast, and the player at the origin does not, being
        // out of range.
        assertEquals(List.of(destroy), received(alex));
        assertEquals(List.of(), received(steve));

        PacketDataSerializer bytes = new PacketDataSerializer(Unpooled.buffer().writeByte(42));
        // Serialized bytes go straight onto the channel and bypass the recorded packet list.
        PacketSender.sendBuffer(steve, bytes);
        assertSame(bytes, channel(steve).readOutbound());
        assertEquals(List.of(), received(steve));

        PacketContainer head = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.ENTITY_HEAD_ROTATION);
        head.getIntegers().write(0, 5);
        // A ProtocolLib container is unwrapped and sent. The value written to integer field 0 is
        // read back from the vanilla packet.
        PacketSender.sendProtocolPacket(steve, head);
        assertEquals(5, ((PacketPlayOutEntityHeadRotation) received(steve).get(0)).b());
    }

    @Test
    void serializedPacketsGoThroughTheInjectorWhenConfiguredAndClearHandlersRemovesIt() throws Exception
    {
        // With injection on, sendBuffer installs the PacketInjector handler under its NAME and
        // caches the channel context, and sendPacket adds a pipeline cache entry. clearHandlers
        // removes the injector, keeps the vanilla "encoder" handler and empties both caches.
        Config.useInjection = true;
        PacketDataSerializer bytes = new PacketDataSerializer(Unpooled.buffer());
        PacketSender.sendBuffer(steve, bytes);
        EmbeddedChannel channel = channel(steve);
        assertSame(bytes, channel.readOutbound());
        assertNotNull(channel.pipeline().get(PacketInjector.NAME));
        assertTrue(PacketBridge.contextCache.containsKey(steve));

        PacketSender.getInstance().sendPacket(steve, bridge().createRawDestroyPacket(1));
        assertTrue(PacketBridge.pipelineCache.containsKey(steve));
        bridge().clearHandlers(steve);
        assertNull(channel.pipeline().get(PacketInjector.NAME));
        assertNotNull(channel.pipeline().get("encoder"));
        assertFalse(PacketBridge.contextCache.containsKey(steve));
        assertFalse(PacketBridge.pipelineCache.containsKey(steve));
        // The flag is reset so later tests take the default send path.
        Config.useInjection = false;

        // a disconnected player gets nothing
        CraftPlayer gone = host.server.addPlayer("Carl", host.world);
        host.server.removePlayer(gone);
        // Once a player is removed, neither a packet nor raw bytes are recorded or written for
        // them.
        PacketSender.getInstance().sendPacket(gone, bridge().createRawDestroyPacket(1));
        PacketSender.sendBuffer(gone, bytes);
        assertEquals(List.of(), received(gone));
        assertNull(channel(gone).readOutbound());
    }

    @Test
    void soundsReachThePlayersWithinViewDistance()
    {
        Location at = new Location(host.world, 10, 64, 0);
        // The sound plays 10 blocks from the origin player, who hears it, and 190 blocks from the
        // far player, who does not. The packet carries the id, category, x and volume.
        bridge().playSound("custom:bell", 0.5f, 2f, org.bukkit.SoundCategory.BLOCKS, at);
        PacketPlayOutNamedSoundEffect play = (PacketPlayOutNamedSoundEffect) received(steve).get(0);
        assertEquals("custom:bell", bridge().soundIdOf(play));
        assertEquals(SoundCategory.BLOCKS, play.category());
        assertEquals(10, play.x());
        assertEquals(0.5f, play.volume());
        assertEquals(List.of(), received(alex));

        // An id without a namespace gets "minecraft:", so "bell" is stopped as "minecraft:bell",
        // and only for nearby players.
        bridge().stopSound("bell", org.bukkit.SoundCategory.MUSIC, at);
        assertEquals(List.of(new PacketPlayOutStopSound(net.minecraft.resources.MinecraftKey.a("minecraft:bell"), SoundCategory.MUSIC)), received(steve));
        assertEquals(List.of(), received(alex));

        // Replacing sends a stop packet first and then the play packet, in that order.
        bridge().playSoundReplacing("custom:bell", 1f, 1f, org.bukkit.SoundCategory.AMBIENT, at);
        List<Packet<?>> both = received(steve);
        assertInstanceOf(PacketPlayOutStopSound.class, both.get(0));
        assertInstanceOf(PacketPlayOutNamedSoundEffect.class, both.get(1));
        assertEquals(List.of(), received(alex));

        // a player exactly at the edge (160 blocks) hears nothing
        bridge().playSound("custom:bell", 1f, 1f, org.bukkit.SoundCategory.BLOCKS, new Location(host.world, -160, 0, 0));
        // The origin player is exactly 160 blocks from x = -160, so the range check is strict: the
        // distance must be below 160.
        assertEquals(List.of(), received(steve));

        // The sound of an already built packet can be swapped, and the id read back changes with
        // it.
        bridge().setSoundHolder(play, bridge().soundEffectOf("custom:gong"));
        assertEquals("custom:gong", bridge().soundIdOf(play));
    }

    @Test
    void entityPacketsReachOnePlayerOrEveryPlayerInTheWorld()
    {
        ItemDisplay display = bridge().spawnItemDisplay(new Location(host.world, 3, 64, 4), d -> {});
        int id = display.getEntityId();
        // The spawn goes out as a bundle of a spawn packet followed by a metadata packet, both
        // carrying the display's id, and only to the target player.
        bridge().sendSpawn(display, steve);
        List<Packet<?>> bundle = ((ClientboundBundlePacket) received(steve).get(0)).b();
        PacketPlayOutSpawnEntity spawn = (PacketPlayOutSpawnEntity) bundle.get(0);
        assertEquals(id, spawn.b());
        assertEquals(3, spawn.d());
        assertSame(EntityTypes.at, spawn.i());
        assertEquals(id, ((PacketPlayOutEntityMetadata) bundle.get(1)).b());
        assertEquals(List.of(), received(alex));

        // Metadata broadcasts reach every player in the world, whatever the distance.
        bridge().broadcastMetadata(display);
        assertInstanceOf(PacketPlayOutEntityMetadata.class, received(steve).get(0));
        assertInstanceOf(PacketPlayOutEntityMetadata.class, received(alex).get(0));

        // The display moves on the server, and a bundle of teleport and head rotation is sent. Yaw
        // 90 becomes the rotation byte 64, since 90 × 256 / 360 = 64. The origin player also
        // receives exactly one packet.
        bridge().teleportEntity(display, new Location(host.world, 8, 70, 9, 90, 10));
        assertEquals(8, display.getLocation().getX());
        List<Packet<?>> moved = ((ClientboundBundlePacket) received(alex).get(0)).b();
        PacketPlayOutEntityTeleport teleport = (PacketPlayOutEntityTeleport) moved.get(0);
        assertEquals(90, teleport.e().c());
        assertEquals(64, ((PacketPlayOutEntityHeadRotation) moved.get(1)).e());
        assertEquals(1, received(steve).size());

        // Destroying for one player sends only that player the display's id. The broadcast variant
        // sends exactly one packet to each player.
        bridge().sendDestroy(display, alex);
        assertEquals(id, ((PacketPlayOutEntityDestroy) received(alex).get(0)).a()[0]);
        assertEquals(List.of(), received(steve));
        bridge().broadcastDestroy(display);
        assertEquals(1, received(steve).size());
        assertEquals(1, received(alex).size());
    }

    @Test
    void protocolPacketsAreRewrittenAndRead()
    {
        PacketContainer equipment = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.ENTITY_EQUIPMENT);
        // All six equipment slots are written in the order f, e, d, c, a, b, each with the same
        // ItemStack.l constant.
        bridge().writeEquipment(equipment);
        List<Pair<EnumItemSlot, ItemStack>> slots = ((PacketPlayOutEntityEquipment) equipment.getHandle()).e();
        assertEquals(List.of(EnumItemSlot.f, EnumItemSlot.e, EnumItemSlot.d, EnumItemSlot.c, EnumItemSlot.a, EnumItemSlot.b), slots.stream().map(Pair::getFirst).toList());
        assertTrue(slots.stream().allMatch(p -> p.getSecond() == ItemStack.l));

        PacketContainer score = new PacketContainer(PacketType.Play.Server.SCOREBOARD_SCORE, new ClientboundSetScorePacket("Steve", "kills", 3, Optional.empty(), Optional.empty()));
        // The score packet's number format is set to the BlankFormat.a instance itself.
        bridge().writeBlankNumberFormat(score);
        assertSame(BlankFormat.a, ((ClientboundSetScorePacket) score.getHandle()).f().orElseThrow());

        PacketContainer dig = new PacketContainer(PacketType.Play.Client.BLOCK_DIG, new PacketPlayInBlockDig(new BlockPosition(0, 0, 0), EnumDirection.b, PacketPlayInBlockDig.EnumPlayerDigType.g, 0));
        // Dig type g reads as SWAP_HELD_ITEMS. The seven input flags of a steer packet are copied
        // into VehicleInput in the same order. Reading a dig type from a steer packet fails with
        // ClassCastException.
        assertEquals(EnumWrappers.PlayerDigType.SWAP_HELD_ITEMS, bridge().readDigType(dig));
        PacketContainer steer = new PacketContainer(PacketType.Play.Client.STEER_VEHICLE, new PacketPlayInSteerVehicle(new Input(true, false, false, true, false, false, true)));
        assertEquals(new VehicleInput(true, false, false, true, false, false, true), bridge().readSteerVehicle(steer));
        assertThrows(ClassCastException.class, () -> bridge().readDigType(steer));
    }

    @Test
    void transferSendsThePlayerOnAndLeavesInboundTransfersAsTheAdminSetThem()
    {
        // The player receives one transfer packet with the given host and port. The
        // server-properties flag checked here is still false afterwards.
        bridge().transferPlayer(steve, "play.example.org", 25566);
        assertFalse(((DedicatedServer) MinecraftServer.getServer()).s.a().ab);
        assertEquals(List.of(new ClientboundTransferPacket("play.example.org", 25566)), received(steve));
    }
}
