/*
 * Exercises the WorldUtils scripting API on one shared PluginHost. It places, queries and removes
 * vanilla and custom blocks, breaks them with drops, and keeps custom blocks across a disable and
 * enable. It also covers particle and sound packets and per-block data. Custom blocks are checked
 * through the plug-in's manager and storage, and drops by scanning the world's item entities.
 * Since the host is static, all tests share one world and one packet list, and each test uses its
 * own block coordinates.
 */
package itemsadder.packet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lone.itemsadder.api.CustomBlock;
import dev.lone.itemsadder.api.scriptinginternal.WorldUtils;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutCustomSoundEffect;
import net.minecraft.network.protocol.game.PacketPlayOutWorldParticles;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.junit.jupiter.api.Test;

class WorldUtilsTest
{
    static final PluginHost host = new PluginHost();

    /**
     * Cancels every BlockBreakEvent it receives; the break test registers it to show that a
     * cancelled break keeps the block and gives no drop.
     */
    public static class Protection implements Listener
    {
        @EventHandler
        public void protect(BlockBreakEvent event)
        {
            event.setCancelled(true);
        }
    }

    /**
     * Counts the world's item entities whose stack resolves, through the manager, to the same
     * object as the id; the count covers every matching drop so far, not only the latest.
     */
    static long dropped(String id)
    {
        return host.world.getEntities().stream().filter(e -> e instanceof Item item
                && ItemsAdderMain.getManager().byItemStack(item.getItemStack()) == ItemsAdderMain.getManager().byName(id)).count();
    }

    /**
     * The namespaced id of the custom block at the block's location; callers use it only where a
     * custom block is expected.
     */
    static String customId(Block block)
    {
        return WorldUtils.customBlock(block.getLocation()).getNamespacedID();
    }

    /**
     * The last packet in steve's handle.g.sent; this class never clears that list, so this is the
     * packet added by the call just before.
     */
    Packet<?> lastPacket()
    {
        var sent = host.player.getHandle().g.sent;
        return sent.get(sent.size() - 1);
    }

    @Test
    void blocksArePlacedQueriedAndRemovedByMaterialIdOrCustomBlock()
    {
        // An unknown world name gives null for both block and location, and neither null nor a
        // plain block counts as custom.
        assertNull(WorldUtils.block("nowhere", 0, 64, 0));
        assertNull(WorldUtils.location("nowhere", 0, 64, 0));
        assertEquals(new Location(host.world, 1, 2, 3), WorldUtils.location("world", 1, 2, 3));
        Block block = WorldUtils.block("world", 0, 64, 0);
        assertFalse(WorldUtils.isCustom(null));
        assertFalse(WorldUtils.isCustom(block));
        assertNull(WorldUtils.customBlock((Block) null));
        assertNull(WorldUtils.customBlock(block));

        // A custom id turns the block into a SPAWNER tagged with that id; a minecraft id places
        // the vanilla block and drops the custom tag; an unknown custom id returns false and
        // leaves the stone.
        assertTrue(WorldUtils.placeBlock(block, "mypack:ruby_block"));
        assertEquals(Material.SPAWNER, block.getType());
        assertTrue(WorldUtils.isCustom(block));
        assertEquals("mypack:ruby_block", customId(block));

        assertTrue(WorldUtils.placeBlock(block, "minecraft:stone"));
        assertEquals(Material.STONE, block.getType());
        assertFalse(WorldUtils.isCustom(block));
        assertFalse(WorldUtils.placeBlock(block, "mypack:unknown"));
        assertEquals(Material.STONE, block.getType());

        // Placing Material.SPAWNER over the lamp is expected to keep its custom id; removeBlock
        // turns the block into air and clears the id, and does the same for plain dirt.
        WorldUtils.placeBlock(block, CustomBlock.getInstance("mypack:lamp"));
        assertEquals("mypack:lamp", customId(block));
        WorldUtils.placeBlock(block, Material.SPAWNER);
        assertEquals("mypack:lamp", customId(block));
        WorldUtils.removeBlock(block);
        assertEquals(Material.AIR, block.getType());
        assertFalse(WorldUtils.isCustom(block));

        WorldUtils.placeBlock(block, Material.DIRT);
        WorldUtils.removeBlock(block);
        assertEquals(Material.AIR, block.getType());
    }

    @Test
    void breakingNaturallyRemovesVanillaAndCustomBlocksAsThePlayerMay()
    {
        // Both overloads remove vanilla stone, with or without a player.
        Block block = WorldUtils.block("world", 5, 64, 5);
        block.setType(Material.STONE);
        WorldUtils.breakBlockNaturally(block);
        assertEquals(Material.AIR, block.getType());
        block.setType(Material.STONE);
        WorldUtils.breakBlockNaturally(host.player, block);
        assertEquals(Material.AIR, block.getType());

        // The custom block leaves air and exactly one matching drop; the second break, by
        // coordinates, brings the running total to 2.
        WorldUtils.placeBlock(block, "mypack:ruby_block");
        WorldUtils.breakBlockNaturally(block);
        assertEquals(Material.AIR, block.getType());
        assertFalse(WorldUtils.isCustom(block));
        assertEquals(1, dropped("mypack:ruby_block"));

        WorldUtils.placeBlock(block, "mypack:ruby_block");
        WorldUtils.breakBlockNaturally(host.player, 5, 64, 5);
        assertEquals(Material.AIR, block.getType());
        assertEquals(2, dropped("mypack:ruby_block"));

        // With Protection registered, the player's break is cancelled, so the block stays and the
        // count stays at 2.
        WorldUtils.placeBlock(block, "mypack:ruby_block");
        host.server.getPluginManager().registerEvents(new Protection(), host.plugin);
        WorldUtils.breakBlockNaturally(host.player, block);
        assertEquals("mypack:ruby_block", customId(block));
        assertEquals(2, dropped("mypack:ruby_block"));

        // The cup is written to the manager's storage directly rather than through placeBlock;
        // breaking that block is then expected to throw a RuntimeException.
        ItemsAdderMain.getManager().storage.place(block, new CustomBlockInfo(ItemsAdderMain.getManager().byName("mypack:cup")));
        assertThrows(RuntimeException.class, () -> WorldUtils.breakBlockNaturally(block));
    }

    @Test
    void customBlocksStayCustomWhenThePluginIsDisabledAndEnabledAgain()
    {
        Block block = WorldUtils.block("world", 12, 64, 12);
        WorldUtils.placeBlock(block, "mypack:lamp");
        // Disabling and enabling gives a new ItemsAdderMain instance, yet the lamp placed before
        // is still custom and drops one lamp when broken.
        ItemsAdderMain before = ItemsAdderMain.getInstance();
        host.server.getPluginManager().disablePlugin(host.plugin);
        host.server.getPluginManager().enablePlugin(host.plugin);

        assertNotSame(before, ItemsAdderMain.getInstance());
        assertTrue(WorldUtils.isCustom(block));
        WorldUtils.breakBlockNaturally(block);
        assertEquals(1, dropped("mypack:lamp"));
    }

    @Test
    void particlesAndSoundsReachThePlayersAndInvalidInputThrows()
    {
        Location location = new Location(host.world, 1, 65, 1);
        // The flame packet carries the location, zero offsets and speed, and a count of 3; a sound
        // played without volume and pitch is sent with 1 and 1.
        WorldUtils.playParticle(location, "minecraft:flame", 3);
        assertEquals(new PacketPlayOutWorldParticles(Particle.FLAME, 1, 65, 1, 0, 0, 0, 0, 3), lastPacket());
        WorldUtils.playSound(location, "block.note_block.bell");
        assertEquals(new PacketPlayOutCustomSoundEffect("block.note_block.bell", 1, 65, 1, 1, 1), lastPacket());
        WorldUtils.playSound(location, "block.note_block.bell", 0.5f, 2);
        assertEquals(new PacketPlayOutCustomSoundEffect("block.note_block.bell", 1, 65, 1, 0.5f, 2), lastPacket());

        // An unknown name, an empty name or a null location each throw a RuntimeException, for
        // particles and sounds alike.
        assertThrows(RuntimeException.class, () -> WorldUtils.playParticle(location, "nope"));
        assertThrows(RuntimeException.class, () -> WorldUtils.playParticle(null, "flame"));
        assertThrows(RuntimeException.class, () -> WorldUtils.playParticle(location, ""));
        assertThrows(RuntimeException.class, () -> WorldUtils.playSound(location, ""));
        assertThrows(RuntimeException.class, () -> WorldUtils.playSound(null, "x", 1, 1));
    }

    @Test
    void blockDataIsKeptPerBlockInItsChunk()
    {
        // Both blocks lie in chunk (0,0), so the check on other shows that data is kept per block
        // and not per chunk, while the chunk's container becomes non-empty.
        Block block = WorldUtils.block("world", 8, 64, 8);
        Block other = WorldUtils.block("world", 9, 64, 8);
        WorldUtils.setDataInt(block, "mypack", "level", 5);
        WorldUtils.setDataString(block, "mypack", "owner", "Steve");

        assertEquals(5, WorldUtils.getDataInt(block, "mypack", "level", 0));
        assertEquals("Steve", WorldUtils.getDataString(block, "mypack", "owner", ""));
        assertTrue(WorldUtils.hasData(block, "mypack", "level"));
        assertFalse(WorldUtils.hasData(other, "mypack", "level"));
        assertFalse(block.getChunk().getPersistentDataContainer().isEmpty());
        WorldUtils.removeData(block, "mypack", "level");
        assertFalse(WorldUtils.hasData(block, "mypack", "level"));
        // A null block is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> WorldUtils.getDataInt(null, "mypack", "level", 0));

        // Changing the type with setType alone after placing the lamp is expected to leave the
        // block no longer custom.
        WorldUtils.placeBlock(other, "mypack:lamp");
        other.setType(Material.STONE);
        WorldUtils.hasData(other, "mypack", "level");
        assertFalse(WorldUtils.isCustom(other));
    }
}
