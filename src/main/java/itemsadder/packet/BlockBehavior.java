package itemsadder.packet;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;

/**
 * Tile blocks: placing a custom block as a spawner block configured from NBT, the block sounds,
 * and the neighbour, light and fluid helpers around a placed block.
 */
public interface BlockBehavior {
    void place(Block block, CustomBlockInfo customBlockInfo);

    Sound getBreakSound(Material placedType);

    Sound getStepSound(Material placedType);

    Sound getPlaceSound(Material placedType);

    Sound getHitSound(Material placedType);

    Sound getFallSound(Material placedType);

    void updateNeighbourShapes(Block block);

    void refreshBlock(Block block);

    void setObserverPowered(Block block, boolean powered);

    boolean spreadFluids(Block block);

    void setLightLevel(Block block, int level);

    boolean matchesSpawnerData(Block block, NbtMatchRule rule);

    String getNamespacedId(Block block);
}
