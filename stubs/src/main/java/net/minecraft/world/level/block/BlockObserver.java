// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateBoolean;

public class BlockObserver extends Block {
    /** Whether the observer is powered. */
    public static final BlockStateBoolean c = new BlockStateBoolean("powered");

    BlockObserver() {
        super("observer", SoundEffectType.STONE, c);
    }
}
