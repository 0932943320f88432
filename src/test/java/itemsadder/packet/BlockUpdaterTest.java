/*
 * Checks BlockUpdater and BlockUpdateFacade. Each set or remove call returns whether the block
 * actually changed, and block change packets go to the host player but not to a player 20 chunks
 * away.
 */
package itemsadder.packet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPosition;
import net.minecraft.network.protocol.game.PacketPlayOutBlockChange;
import net.minecraft.world.level.block.state.IBlockData;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_21_R5.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class BlockUpdaterTest
{
    static final PluginHost host = new PluginHost();
    /**
     * Far is moved to x 320, 20 chunks of 16 blocks from the origin, so it must receive nothing
     * for the test blocks near (1, 64, 1) and (2, 64, 2).
     */
    static final CraftPlayer far = host.server.addPlayer("Far", host.world);

    static
    {
        far.getHandle().setPosRaw(16 * 20, 64, 0, 0, 0);
    }

    /**
     * Keeps only the block change packets for one position, in recorded order, reduced to their
     * block states.
     */
    static List<IBlockData> blockChanges(CraftPlayer player, BlockPosition position)
    {
        return player.getHandle().g.sent.stream().filter(p -> p instanceof PacketPlayOutBlockChange change && change.position().equals(position))
                .map(p -> ((PacketPlayOutBlockChange) p).state()).toList();
    }

    @Test
    void updaterChangesTheBlockAndBroadcastsOnlyChangesToItsViewers()
    {
        BlockUpdater updater = BlockUpdateFacade.getBlockUpdater();
        Block block = host.world.getBlockAt(1, 64, 1);
        BlockPosition position = new BlockPosition(1, 64, 1);

        assertTrue(updater.setMaterialAndUpdate(block, Material.STONE, true));
        assertEquals(Material.STONE, block.getType());
        BlockData stone = block.getBlockData();
        assertEquals(List.of(((CraftBlockData) stone).getState()), blockChanges(host.player, position));

        // Setting a block to what it already is returns false and sends nothing.
        assertFalse(updater.setMaterialAndUpdate(block, Material.STONE, true));
        // With false the change still happens and returns true but sends no packet. So the count
        // of 2 below is the first stone plus the stone restored two lines later.
        assertTrue(updater.setMaterialAndUpdate(block, Material.DIRT, false));
        assertFalse(updater.setBlockDataAndUpdate(block, block.getBlockData(), true));
        assertTrue(updater.setBlockDataAndUpdate(block, stone, true));
        assertEquals(2, blockChanges(host.player, position).size());

        // Removing sends a third packet for the now empty position, while removeBlock on air finds
        // nothing to change and returns false.
        assertTrue(updater.removeBlockAndUpdate(block, true));
        assertFalse(updater.removeBlock(block));
        assertEquals(Material.AIR, block.getType());
        assertEquals(3, blockChanges(host.player, position).size());
        assertTrue(blockChanges(host.player, position).get(2).l());
        assertEquals(List.of(), blockChanges(far, position));
    }

    @Test
    void sendBlockChangeOnlySends()
    {
        Block block = host.world.getBlockAt(2, 64, 2);
        Block stone = host.world.getBlockAt(2, 65, 2);
        stone.setType(Material.STONE);

        // Only a packet is sent: the world block stays air while the host player is shown stone's
        // state at that position, and Far gets nothing.
        BlockUpdateFacade.sendBlockChange(block, stone.getBlockData());

        assertEquals(Material.AIR, block.getType());
        assertEquals(List.of(((CraftBlockData) stone.getBlockData()).getState()), blockChanges(host.player, new BlockPosition(2, 64, 2)));
        assertEquals(List.of(), blockChanges(far, new BlockPosition(2, 64, 2)));
    }
}
