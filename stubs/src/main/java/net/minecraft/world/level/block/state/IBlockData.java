// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BlockFluids;
import net.minecraft.world.level.block.SoundEffectType;
import net.minecraft.world.level.block.state.properties.IBlockState;
import net.minecraft.world.level.material.Fluid;

import org.bukkit.craftbukkit.v1_21_R5.block.data.CraftBlockData;

/** A block with values for its properties; immutable, equal when block and values are. */
public final class IBlockData {
    private final Block block;
    private final Map<IBlockState<?>, Comparable<?>> values;

    public IBlockData(Block block, Map<IBlockState<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    /** getBlock */
    public Block b() {
        return block;
    }

    /** isAir */
    public boolean l() {
        return block.key.equals("air");
    }

    /** getSoundType */
    public SoundEffectType A() {
        return block.sound;
    }

    /** getValue */
    public <T extends Comparable<T>> T c(IBlockState<T> property) {
        @SuppressWarnings("unchecked")
        T value = (T) values.get(property);
        if (value == null)
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block.key);
        return value;
    }

    /** setValue: this state with the property set; the block must have the property. */
    public <T extends Comparable<T>> IBlockData b(IBlockState<T> property, T value) {
        if (!values.containsKey(property))
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block.key);
        Map<IBlockState<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new IBlockData(block, changed);
    }

    /** updateShape: the state this block takes when its neighbour in the given direction changed. */
    public IBlockData a(World level, World ticks, BlockPosition position, EnumDirection direction, BlockPosition neighbourPosition, IBlockData neighbourState, RandomSource random) {
        return block.updateShape(this, direction, neighbourState);
    }

    public CraftBlockData createCraftBlockData() {
        return new CraftBlockData(this);
    }

    /** Whether the block is that block. */
    public boolean a(Block block) {
        return this.block == block;
    }

    /** The fluid in this state. */
    public Fluid y() {
        return fluid();
    }

    /** The fluid in this state (empty unless the block is a fluid). */
    public Fluid fluid() {
        return block instanceof BlockFluids fluids ? fluids.fluid : Fluid.EMPTY;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IBlockData other && other.block == block && other.values.equals(values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        return "minecraft:" + block.key + values;
    }
}
