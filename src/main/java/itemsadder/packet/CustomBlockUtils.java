package itemsadder.packet;

import dev.lone.itemsadder.api.CustomBlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.block.Block;

/**
 * Keeps the custom block found at each place, so the same block is not looked up again.
 */
public final class CustomBlockUtils {
    private static final Map<Location, CustomBlock> cache = new ConcurrentHashMap<>();

    private CustomBlockUtils() {
    }

    /**
     * The custom block placed there, or null; only custom blocks still placed are kept.
     */
    public static CustomBlock byAlreadyPlaced(Block block) {
        BlockManager blockManager = ItemsAdderMain.getManager().getBlockManager(block.getLocation());
        if (!blockManager.isCustomBlock(block))
            return null;
        return cache.computeIfAbsent(block.getLocation(), location -> CustomBlock.getInstance(blockManager.getCustomBlockId(block)));
    }

    public static void resetCache(Block block) {
        cache.remove(block.getLocation());
    }
}
