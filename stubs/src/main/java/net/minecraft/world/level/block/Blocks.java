// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.material.FluidType;

/** One block per key, made on first use. */
public final class Blocks {
    private static final Map<String, Block> byKey = new HashMap<>();

    public static final Block a = get("air");
    /** grass block */
    public static final Block i = get("grass_block");
    /** dirt */
    public static final Block j = get("dirt");
    /** light */
    public static final Block iz = get("light");

    private Blocks() {
    }

    public static synchronized Block get(String key) {
        Block block = byKey.get(key);
        if (block == null) {
            block = switch (key) {
                case "light" -> new LightBlock();
                case "observer" -> new BlockObserver();
                case "spawner" -> new BlockMobSpawner();
                case "water" -> new BlockFluids(key, FluidType.WATER);
                case "lava" -> new BlockFluids(key, FluidType.LAVA);
                case "oak_fence", "chorus_plant", "mushroom_stem", "brown_mushroom_block", "red_mushroom_block" -> new BlockSprawling(key);
                default -> new Block(key, SoundEffectType.STONE);
            };
            byKey.put(key, block);
        }
        return block;
    }
}
