/*
 * Tests the player operations that NmsBridge offers: ping, mounting, interaction, chat
 * completions, arm swings, item cooldowns, equipment packets, block break speed and using an item
 * on a block. Every test runs on one shared PluginHost. Each test calls the bridge for steve, then
 * checks either steve's handle or the packets that received() drains. drain runs before each test,
 * so those checks see only the test's own packets and steve always starts in survival.
 */
package itemsadder.packet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundCustomChatCompletionsPacket;
import net.minecraft.network.protocol.game.PacketPlayOutAnimation;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEffect;
import net.minecraft.network.protocol.game.PacketPlayOutEntityEquipment;
import net.minecraft.network.protocol.game.PacketPlayOutOpenSignEditor;
import net.minecraft.network.protocol.game.PacketPlayOutRemoveEntityEffect;
import net.minecraft.network.protocol.game.PacketPlayOutUpdateAttributes;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.EnumHand;
import net.minecraft.world.EnumInteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EnumItemSlot;
import net.minecraft.world.entity.ai.attributes.GenericAttributes;
import net.minecraft.world.entity.player.EntityHuman;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemBlock;
import net.minecraft.world.item.ItemSign;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.BlockFacingHorizontal;
import net.minecraft.world.level.block.BlockSign;
import net.minecraft.world.level.block.BlockTrapdoor;
import net.minecraft.world.level.block.entity.TileEntitySign;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.level.block.state.properties.BlockPropertyHalf;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R5.util.CraftMagicNumbers;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlayerOperationsTest
{
    /**
     * Created once for the class, so steve, alex and the server are shared by every test; only the
     * packet list and the game mode are reset between tests.
     */
    static final PluginHost host = new PluginHost();
    static final CraftPlayer steve = host.player;
    /**
     * A second player in steve's world, used as the vehicle and the interaction target in the
     * first test.
     */
    static final CraftPlayer alex = host.server.addPlayer("Alex", host.world);
    static final EntityPlayer handle = steve.getHandle();

    /**
     * Looks the bridge up through ServiceLocator on every call and casts it to NmsBridge; the test
     * caches nothing.
     */
    static NmsBridge bridge()
    {
        return (NmsBridge) ServiceLocator.get(NmsBridge.class);
    }

    /**
     * Clears leftover packets and puts steve back in survival, because the break-speed test
     * switches him to creative on the shared host.
     */
    @BeforeEach
    void drain()
    {
        received();
        steve.setGameMode(GameMode.SURVIVAL);
    }

    /**
     * Copies handle.g.sent before clearing it, so the returned list holds exactly the packets
     * added since the previous call and is not emptied by the clear.
     */
    static List<Packet<?>> received()
    {
        List<Packet<?>> sent = List.copyOf(handle.g.sent);
        handle.g.sent.clear();
        return sent;
    }

    @Test
    void playerOperationsReachThePlayerFromTheStart()
    {
        assertEquals(handle.cn.l, bridge().getPing(steve));

        bridge().mount(steve, alex);
        assertSame(alex.getHandle(), handle.getVehicle());
        bridge().interactWithEntity(steve, alex);
        assertSame(handle, alex.getHandle().lastInteractedBy);

        List<String> completions = new ArrayList<>(List.of(":smile:", ":heart:"));
        bridge().addChatCompletions(steve, completions);
        // The caller's list is cleared right after the call, yet the expected packet still holds
        // both entries, so the bridge must not keep a live reference to that list.
        completions.clear();
        // Removing with an empty list still sends a packet, with Action.b and no entries.
        bridge().removeChatCompletions(steve, List.of());
        assertEquals(List.of(new ClientboundCustomChatCompletionsPacket(ClientboundCustomChatCompletionsPacket.Action.a, List.of(":smile:", ":heart:")),
                new ClientboundCustomChatCompletionsPacket(ClientboundCustomChatCompletionsPacket.Action.b, List.of())), received());

        // HAND is expected as animation 0 and OFF_HAND as 3, both for handle.ar(), in call order.
        bridge().playArmSwing(steve, EquipmentSlot.HAND);
        bridge().playArmSwing(steve, EquipmentSlot.OFF_HAND);
        assertEquals(List.of(new PacketPlayOutAnimation(handle.ar(), 0), new PacketPlayOutAnimation(handle.ar(), 3)), received());

        org.bukkit.inventory.ItemStack pickaxe = new org.bukkit.inventory.ItemStack(Material.DIAMOND_SWORD);
        bridge().setItemCooldown(steve, pickaxe, 40);
        // The cooldown is read with a new stack of the same material, so the 40 must be tied to
        // the material and not to the stack instance that was passed in.
        assertEquals(40, steve.getCooldown(new org.bukkit.inventory.ItemStack(Material.DIAMOND_SWORD)));

        // createPacket builds the packet without running its constructor and fills its list fields
        // with empty lists, which is why before is empty.
        PacketContainer equipment = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.ENTITY_EQUIPMENT);
        List<Pair<EnumItemSlot, ItemStack>> before = ((PacketPlayOutEntityEquipment) equipment.getHandle()).e();
        bridge().addEquipmentSlot(equipment, EnumWrappers.ItemSlot.OFFHAND, new org.bukkit.inventory.ItemStack(Material.EMERALD));
        List<Pair<EnumItemSlot, ItemStack>> after = ((PacketPlayOutEntityEquipment) equipment.getHandle()).e();
        // before is checked only after addEquipmentSlot, so the bridge is expected to write a new
        // list into the packet rather than add to the list it held.
        assertTrue(before.isEmpty());
        // The OFFHAND wrapper slot is expected as EnumItemSlot.b, and the stack is mapped back
        // through CraftMagicNumbers to EMERALD.
        assertEquals(EnumItemSlot.b, after.get(0).getFirst());
        assertEquals(Material.EMERALD, CraftMagicNumbers.getMaterial(after.get(0).getSecond().h()));
    }

    @Test
    void breakSpeedGoesInAnAttributePacketWithMiningFatigueOnlyForSurvivalPlayers()
    {
        // A speed of 0.25 goes into an attribute packet for handle.ar(), followed by an effect
        // packet for MobEffects.d with duration -1, amplifier -1 and all flags false.
        bridge().setBlockBreakSpeed(steve, 0.25f);
        List<Packet<?>> sent = received();
        PacketPlayOutUpdateAttributes attributes = (PacketPlayOutUpdateAttributes) sent.get(0);
        assertEquals(handle.ar(), attributes.b);
        assertEquals(0.25, attributes.c.get(0).base());
        assertEquals(1.0, handle.fg().a(GenericAttributes.f).b()); // the player's own value is kept
        assertEquals(new PacketPlayOutEntityEffect(handle.ar(), new MobEffect(MobEffects.d, -1, -1, false, false, false), true), sent.get(1));

        // Reset sends the attribute back at base 1.0, carrying PacketSender's mark, and then
        // removes the MobEffects.d effect.
        bridge().resetBlockBreakSpeed(steve);
        sent = received();
        assertTrue(PacketSender.isMarked(sent.get(0)));
        assertEquals(1.0, ((PacketPlayOutUpdateAttributes) sent.get(0)).c.get(0).base());
        assertEquals(new PacketPlayOutRemoveEntityEffect(handle.ar(), MobEffects.d), sent.get(1));

        // With an effect of 200 ticks at amplifier 1 on the player, reset is expected to resend
        // that effect with the same duration, amplifier and flags instead of removing it.
        steve.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, 200, 1, true, false, true));
        bridge().resetBlockBreakSpeed(steve);
        assertEquals(new PacketPlayOutEntityEffect(handle.ar(), new MobEffect(MobEffects.d, 200, 1, true, false, true), true), received().get(1));

        // In survival each call gave two packets; in creative the two calls together give only
        // two, so the effect packets are expected to be left out.
        steve.setGameMode(GameMode.CREATIVE);
        bridge().setBlockBreakSpeed(steve, 0.25f);
        bridge().resetBlockBreakSpeed(steve);
        assertEquals(2, received().size());
        assertTrue(ReflectionUtil.supported);
    }

    @Test
    void usingAnItemOnABlockPlacesSignsAndTrapdoorsOrUsesTheItem()
    {
        // Placed blocks and block entities are read back from this level.
        World level = handle.y();
        org.bukkit.block.Block clicked = host.world.getBlockAt(0, 64, 0);

        // The sign goes into EnumHand.b and is used through OFF_HAND on the UP face of (0,64,0),
        // so it lands one block above, at (0,65,0).
        handle.a(EnumHand.b, new ItemStack(new ItemSign(new BlockSign("oak_sign")), 1, new DataComponentMap()));
        // the location lies in the clicked block: its block position is the floored location
        assertTrue(bridge().useItemOnBlock(steve, EquipmentSlot.OFF_HAND, clicked, new Location(host.world, 0.5, 64.99, 0.5), BlockFace.UP));
        TileEntitySign sign = (TileEntitySign) level.c_(new BlockPosition(0, 65, 0));
        // The placer is recorded as the player who may edit the sign, and the only packet sent
        // opens the sign editor at that position.
        assertEquals(handle.cK(), sign.getPlayerWhoMayEdit());
        assertEquals(List.of(new PacketPlayOutOpenSignEditor(new BlockPosition(0, 65, 0), true)), received());

        // Clicking the EAST face at x 0.99 puts the trapdoor in the neighbour (1,64,0), facing
        // EnumDirection.f; the hit height of 0.7 within the block gives BlockPropertyHalf.a.
        BlockTrapdoor trapdoor = new BlockTrapdoor("oak_trapdoor");
        handle.a(EnumHand.a, new ItemStack(new ItemBlock(trapdoor), 1, new DataComponentMap()));
        assertTrue(bridge().useItemOnBlock(steve, EquipmentSlot.HAND, clicked, new Location(host.world, 0.99, 64.7, 0.5), BlockFace.EAST));
        IBlockData placed = level.a_(new BlockPosition(1, 64, 0));
        assertSame(trapdoor, placed.b());
        assertEquals(EnumDirection.f, placed.c(BlockFacingHorizontal.f));
        assertEquals(BlockPropertyHalf.a, placed.c(BlockTrapdoor.c));
        // clicked at a height of 0.5 or less, the trapdoor sits in the bottom half
        assertTrue(bridge().useItemOnBlock(steve, EquipmentSlot.HAND, clicked, new Location(host.world, 0.5, 64.5, 0.99), BlockFace.SOUTH));
        assertEquals(BlockPropertyHalf.b, level.a_(new BlockPosition(0, 64, 1)).c(BlockTrapdoor.c));

        // A stick built from the base Item class is expected to make the call return false.
        Item stick = new Item(MinecraftKey.a("stick"), new DataComponentMap());
        handle.a(EnumHand.a, new ItemStack(stick, 1, new DataComponentMap()));
        assertFalse(bridge().useItemOnBlock(steve, EquipmentSlot.HAND, clicked, new Location(host.world, 0.5, 64.99, 0.5), BlockFace.UP));

        ItemStack filled = new ItemStack(stick, 2, new DataComponentMap());
        // The anonymous item overrides a(World, EntityHuman, EnumHand) to return
        // EnumInteractionResult.d carrying filled; the test expects true, and that same stack
        // instance in EnumHand.a afterwards.
        Item bucket = new Item(MinecraftKey.a("bucket"), new DataComponentMap())
        {
            @Override
            public EnumInteractionResult a(World world, EntityHuman player, EnumHand hand)
            {
                return new EnumInteractionResult.d(filled);
            }
        };
        handle.a(EnumHand.a, new ItemStack(bucket, 1, new DataComponentMap()));
        assertTrue(bridge().useItemOnBlock(steve, EquipmentSlot.HAND, clicked, new Location(host.world, 0.5, 64.99, 0.5), BlockFace.UP));
        assertSame(filled, handle.b(EnumHand.a));
    }
}
