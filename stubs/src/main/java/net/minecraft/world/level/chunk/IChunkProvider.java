// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.lighting.LevelLightEngine;

public class IChunkProvider {
    private final LevelLightEngine lightEngine = new LevelLightEngine();

    /** The light engine. */
    public LevelLightEngine q() {
        return lightEngine;
    }
}
