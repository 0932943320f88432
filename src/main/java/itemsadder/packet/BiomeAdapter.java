package itemsadder.packet;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Biome lookup and custom biome registration on the running server version.
 */
public interface BiomeAdapter {
    @Nullable Object findBiome(String namespace, String key);

    String getBiomeKey(Block block);

    void setBiome(Block block, String namespace, String key);

    void setBiome(Location location, String namespace, String key, boolean updateChunk);

    void sendChunk(org.bukkit.Chunk chunk, Player player);

    /**
     * Registers each BiomeDefinition of the list; true if at least one new biome was added.
     */
    boolean registerBiomes(List biomes);
}
