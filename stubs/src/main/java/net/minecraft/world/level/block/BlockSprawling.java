// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.block;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.EnumDirection;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.level.block.state.properties.BlockStateBoolean;

/** A block with one property per face, set when the neighbour on that face is not air. */
public class BlockSprawling extends Block {
    public static final Map<EnumDirection, BlockStateBoolean> FACES = new EnumMap<>(EnumDirection.class);

    static {
        for (EnumDirection direction : EnumDirection.values())
            FACES.put(direction, new BlockStateBoolean(direction.name()));
    }

    public BlockSprawling(String key) {
        super(key, SoundEffectType.STONE, FACES.values().toArray(new BlockStateBoolean[0]));
    }

    @Override
    public IBlockData updateShape(IBlockData state, EnumDirection direction, IBlockData neighbourState) {
        return state.b(FACES.get(direction), !neighbourState.l());
    }
}
