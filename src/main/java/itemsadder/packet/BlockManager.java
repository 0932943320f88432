package itemsadder.packet;

import com.jeff_media.customblockdata.CustomBlockData;

import dev.lone.itemsadder.Main;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.persistence.PersistentDataType;

/**
 * The custom blocks placed in the worlds: each is a tile block (a spawner) with the id of its
 * custom block kept in the block's custom-block-data, which its chunk holds.
 */
public class BlockManager {
    private final NamespacedKey key = new NamespacedKey(Main.getInstance(), "custom_block");

    public boolean isCustomBlock(Block block) {
        return getCustomBlockId(block) != null;
    }

    /**
     * The namespaced id of the custom block placed there, or null.
     */
    public String getCustomBlockId(Block block) {
        return new CustomBlockData(block, Main.getInstance()).get(key, PersistentDataType.STRING);
    }

    /**
     * Places the custom block as a tile block; it is recorded when the tile block is in place.
     */
    public void place(Block block, CustomBlockInfo info) {
        CustomBlockUtils.resetCache(block);
        ((BlockBehavior) ServiceLocator.get(BlockBehavior.class)).place(block, info);
        if (block.getType() == Material.SPAWNER)
            new CustomBlockData(block, Main.getInstance()).set(key, PersistentDataType.STRING, info.getNamespacedID());
    }

    /**
     * Removes the custom block: its record, and the block, which becomes air.
     */
    public void remove(Block block) {
        new CustomBlockData(block, Main.getInstance()).remove(key);
        CustomBlockUtils.resetCache(block);
        block.setType(Material.AIR);
    }

    /**
     * Forgets the blocks of the loaded chunks that are no longer tile blocks, changed by something
     * else than this manager.
     */
    public void refresh() {
        for (World world : Bukkit.getWorlds())
            for (Chunk chunk : world.getLoadedChunks())
                for (Block block : CustomBlockData.getBlocksWithCustomData(Main.getInstance(), chunk))
                    if (block.getType() != Material.SPAWNER)
                        new CustomBlockData(block, Main.getInstance()).remove(key);
    }
}
