/*
 * Defines block changes whose base methods report success as a boolean. Default wrappers broadcast
 * the new state to ProtectionChecks viewers only when the change succeeded and broadcasting was
 * requested.
 */
package itemsadder.packet;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;

/**
 * Changes blocks and optionally sends the change to the players that can see it.
 */
public interface BlockUpdater {

    void setAir(Block block);

    boolean setMaterial(Block block, Material blockType);
    default  boolean setMaterialAndUpdate(Block block, Material blockType, boolean broadcastPacket){
        boolean result = setMaterial(block,blockType);
        if(result && broadcastPacket){
            // Sends the block data read back after setMaterial, not a value built from blockType.
            broadcastBlockChange(block.getLocation(),block.getBlockData());
        }
        return result;
    }

    boolean setBlockData(Block block, BlockData blockData);
    default boolean setBlockDataAndUpdate(Block block, BlockData blockData, boolean broadcastPacket ){
        boolean result = setBlockData(block, blockData);
        if(result && broadcastPacket){
            // Broadcasts the caller's blockData object itself rather than re-reading the block.
            broadcastBlockChange(block.getLocation(),blockData);
        }
        return result;
    }

    boolean removeBlock(Block block);
    default boolean removeBlockAndUpdate(Block block, boolean broadcastPacket){
        boolean result = removeBlock(block);
        // The data sent is read from the block after removal has run.
        if(result && broadcastPacket) broadcastBlockChange(block.getLocation(), block.getBlockData());
        return result;
    }
    default void broadcastBlockChange(final Location location, final BlockData blockData) {
        for(Player player: ProtectionChecks.getViewers(location))
            player.sendBlockChange(location, blockData);
    }
}
