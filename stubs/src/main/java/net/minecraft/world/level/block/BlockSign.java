// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPosition;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.entity.TileEntity;
import net.minecraft.world.level.block.entity.TileEntitySign;

/** A sign: it keeps a sign tile entity. */
public class BlockSign extends Block {
    public BlockSign(String key) {
        super(key, SoundEffectType.STONE);
    }

    @Override
    public TileEntity createTile(World level, BlockPosition position) {
        return new TileEntitySign(level, position);
    }
}
