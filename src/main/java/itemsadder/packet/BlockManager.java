package itemsadder.packet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;

/**
 * The custom blocks placed in the worlds: each is a tile block (a spawner) with the id of its
 * custom block recorded by location.
 */
public class BlockManager {
    private final Map<Location, String> placed = new ConcurrentHashMap<>();

    public boolean isCustomBlock(Block block) {
        return placed.containsKey(block.getLocation());
    }

    /**
     * The namespaced id of the custom block placed there, or null.
     */
    public String getCustomBlockId(Block block) {
        return placed.get(block.getLocation());
    }

    /**
     * Places the custom block as a tile block; it is recorded when the tile block is in place.
     */
    public void place(Block block, CustomBlockInfo info) {
        CustomBlockUtils.resetCache(block);
        ((BlockBehavior) ServiceLocator.get(BlockBehavior.class)).place(block, info);
        if (block.getType() == Material.SPAWNER)
            placed.put(block.getLocation(), info.getNamespacedID());
    }

    /**
     * Removes the custom block: its record, and the block, which becomes air.
     */
    public void remove(Block block) {
        placed.remove(block.getLocation());
        CustomBlockUtils.resetCache(block);
        block.setType(Material.AIR);
    }

    /**
     * Forgets the blocks that are no longer tile blocks, changed by something else than this
     * manager.
     */
    public void refresh() {
        placed.keySet().removeIf(location -> location.getBlock().getType() != Material.SPAWNER);
    }
}
