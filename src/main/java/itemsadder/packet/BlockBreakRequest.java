package itemsadder.packet;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * A player breaking a custom block.
 */
public record BlockBreakRequest(Player player, Block block, CustomBlockInfo customBlockInfo, BlockManager blockManager) {
}
