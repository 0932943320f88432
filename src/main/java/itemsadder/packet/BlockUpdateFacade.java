/*
 * Keeps one lazily created instance whose BlockUpdater is looked up from ServiceLocator when that
 * instance is built, and sends block changes that only clients see.
 */
package itemsadder.packet;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;

/**
 * Use getBlockUpdater() instead
 */
@Deprecated
public final class BlockUpdateFacade {
    private final BlockUpdater blockUpdater = (BlockUpdater) ServiceLocator.get(BlockUpdater.class);
    public static BlockUpdateFacade instance;

    BlockUpdateFacade() {}

    public static BlockUpdateFacade getInstance() {
        if (instance==null) {
            instance = new BlockUpdateFacade();
        }
        return instance;
    }

    /**
     * @return instance of BlockUpdater implementation
     */
    public static BlockUpdater getBlockUpdater() {
        return getInstance().blockUpdater;
    }

    /**
     * Only tells each viewer from ProtectionChecks.getViewers to display blockData at the block's
     * location. The block in the world is left unchanged.
     */
    public static void sendBlockChange(final Block block, final BlockData blockData) {
        Location loc = block.getLocation();
        for(Player player: ProtectionChecks.getViewers(loc))
            player.sendBlockChange(loc, blockData);
    }

}
