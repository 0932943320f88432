/*
 * Changes blocks in a live world on the v1_21_R5 server. setAir and removeBlock both end in
 * setMaterial with air, and setMaterial and setBlockData both end in the one private set call on
 * the world handle. setMaterial, setBlockData and removeBlock return the boolean that set gives
 * back.
 */
package itemsadder.packet;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_21_R5.block.CraftBlock;
import org.bukkit.craftbukkit.v1_21_R5.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_21_R5.util.CraftMagicNumbers;

/**
 * The v1_21_R5 BlockUpdater: sets the block's state in its world; each change reports whether the
 * block's state changed.
 */
class V1215BlockUpdater implements BlockUpdater {
    /**
     * Casts to the craft classes, so the block and the data must come from this server
     * implementation; any other Block or BlockData type fails here with a ClassCastException.
     */
    private static boolean set(Block block, BlockData blockData) {
        CraftBlock craftBlock = (CraftBlock) block;
        return craftBlock.getHandle().a(craftBlock.getPosition(), ((CraftBlockData) blockData).getState(), 3, 512);
    }

    @Override
    public void setAir(Block block) {
        // The boolean from removeBlock is dropped, since setAir returns nothing.
        removeBlock(block);
    }

    @Override
    public boolean setMaterial(Block block, Material blockType) {
        // Builds block data from the state that the material's block gives through m(), so set can
        // read that state back with getState.
        return set(block, new CraftBlockData(CraftMagicNumbers.getBlock(blockType).m()));
    }

    @Override
    public boolean setBlockData(Block block, BlockData blockData) {
        return set(block, blockData);
    }

    @Override
    public boolean removeBlock(Block block) {
        return setMaterial(block, Material.AIR);
    }
}
