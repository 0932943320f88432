// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;
import net.minecraft.world.item.context.BlockActionContext;
import net.minecraft.world.level.GeneratorAccess;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.entity.TileEntity;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.level.block.state.properties.IBlockState;

/** A block type, by its key ("stone"); Blocks keeps one per key. */
public class Block {
    private static final List<IBlockData> IDS = new ArrayList<>();
    public final String key;
    public final SoundEffectType sound;
    private final IBlockData defaultState;

    public Block(String key, SoundEffectType sound, IBlockState<?>... properties) {
        this.key = key;
        this.sound = sound;
        Map<IBlockState<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (IBlockState<?> property : properties)
            values.put(property, property.initial);
        this.defaultState = new IBlockData(this, values);
    }

    /** defaultBlockState */
    /** The id of a block state. */
    public static int j(IBlockData state) {
        synchronized (IDS) {
            if (!IDS.contains(state))
                IDS.add(state);
            return IDS.indexOf(state);
        }
    }

    public IBlockData m() {
        return defaultState;
    }

    /** getStateForPlacement: the default state. */
    public IBlockData a(BlockActionContext context) {
        return m();
    }

    /** The state this block takes when its neighbour in the given direction changed; unchanged here. */
    public IBlockData updateShape(IBlockData state, EnumDirection direction, IBlockData neighbourState) {
        return state;
    }

    /** The tile entity this block keeps at a position, or null for a block without one. */
    public TileEntity createTile(World level, BlockPosition position) {
        return null;
    }

    /** updateOrDestroy: puts the updated state in place when it differs from the old one. */
    public static void a(IBlockData oldState, IBlockData newState, GeneratorAccess level, BlockPosition position, int flags, int recursionLeft) {
        if (!newState.equals(oldState))
            level.a(position, newState, flags, recursionLeft);
    }

    @Override
    public String toString() {
        return "Block{minecraft:" + key + "}";
    }
}
