// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.core.registries;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.IRegistry;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    /** The blocks, named "minecraft:<key>". */
    public static final IRegistry<Block> e = new IRegistry<>() {
        @Override
        public Optional<Holder.c<Block>> a(ResourceKey<Block> key) {
            return Optional.of(new Holder.c<>(key, Blocks.get(key.location().path())));
        }

        @Override
        public MinecraftKey b(Block value) {
            return MinecraftKey.a(value.key);
        }
    };
    /** The entity types. */
    public static final List<EntityTypes<?>> f = EntityTypes.ALL;

    private BuiltInRegistries() {
    }
}
