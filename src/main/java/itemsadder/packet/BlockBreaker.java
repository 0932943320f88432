package itemsadder.packet;

import org.bukkit.block.Block;

/**
 * Breaks custom blocks: the block is removed and its custom item drops.
 */
public final class BlockBreaker {
    private BlockBreaker() {
    }

    /**
     * Breaks the block for the player when the other plug-ins let the player change it there.
     */
    public static void dispatch(BlockBreakRequest request) {
        if (ProtectionChecks.canBuild(request.block(), request.player()))
            breakBlock(request.blockManager(), request.block(), request.customBlockInfo());
    }

    public static void breakBlock(BlockManager blockManager, Block block, CustomBlockInfo customBlockInfo) {
        blockManager.remove(block);
        LocationFormatter.dropItemAt(block.getLocation().add(0.5, 0.5, 0.5), customBlockInfo.item.getItemStack());
    }
}
