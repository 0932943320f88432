// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateInteger;

public class LightBlock extends Block {
    /** The light level, 0 to 15. */
    public static final BlockStateInteger c = new BlockStateInteger("level", 15, 15);

    LightBlock() {
        super("light", SoundEffectType.STONE, c);
    }
}
