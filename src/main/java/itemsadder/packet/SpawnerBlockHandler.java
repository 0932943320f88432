/*
 * Implements BlockBehavior by working directly on server-internal chunks, worlds and NBT for a
 * custom block that is backed by a mob spawner. place passes the cached spawner state to the chunk
 * at the block's position. It then loads NBT into the spawner tile entity found there: either the
 * model's stored NBT, or a default whose spawn entity is an invisible marker armor stand wearing a
 * custom-model-data item. Other methods work on the block or its six neighbours (shapes, light,
 * fluids, observer flag), map materials to sounds, and test spawner NBT against path rules through
 * matchesNbtValue. getNmsChunk is the shared bridge from Bukkit chunks.
 */
package itemsadder.packet;

import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagByte;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagDouble;
import net.minecraft.nbt.NBTTagFloat;
import net.minecraft.nbt.NBTTagInt;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagShort;
import net.minecraft.nbt.NBTTagString;
import net.minecraft.nbt.NBTTagType;
import net.minecraft.server.level.WorldServer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.GeneratorAccess;
import net.minecraft.world.level.block.BlockFluids;
import net.minecraft.world.level.block.BlockObserver;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.entity.TileEntityMobSpawner;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.level.chunk.Chunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidType;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_21_R5.CraftChunk;
import org.bukkit.craftbukkit.v1_21_R5.CraftSound;
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R5.block.CraftBlock;
import org.bukkit.craftbukkit.v1_21_R5.util.CraftMagicNumbers;
import org.jetbrains.annotations.NotNull;

public class SpawnerBlockHandler implements BlockBehavior {
    /**
     * Built once per handler instance from Material.SPAWNER and reused for every placement.
     */
    IBlockData spawnerState = CraftMagicNumbers.getBlock(Material.SPAWNER).m();
    /**
     * Lists each of the six directions exactly once, so each neighbour gets one shape update. The
     * order differs from lightUpdateOrder.
     */
    final static EnumDirection[] shapeUpdateOrder = new EnumDirection[]{
            EnumDirection.e,
            EnumDirection.f,
            EnumDirection.c,
            EnumDirection.d,
            EnumDirection.a,
            EnumDirection.b
    };
    /**
     * Also covers all six directions once each, in its own order, for the light-block pass in
     * setLightLevel.
     */
    final static EnumDirection[] lightUpdateOrder = new EnumDirection[]{
            EnumDirection.a,
            EnumDirection.f,
            EnumDirection.c,
            EnumDirection.d,
            EnumDirection.b,
            EnumDirection.e
    };

    @Override
    public void place(Block block, CustomBlockInfo customBlockInfo) {

        // Without a placeable model there is neither stored NBT nor a place to keep the built
        // default, so placement stops before touching the chunk.
        if (customBlockInfo.placeableModel == null) {
            PluginLog.error("Failed to place TILE block. Can't load placeable model obj.");
            return;
        }
        Location location = block.getLocation();
        BlockPosition blockPosition = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        Chunk nmsChunk = getNmsChunk(block.getChunk());
        nmsChunk.a(blockPosition, spawnerState, 0);
        // The cast throws if the tile entity at this position is some other type. A missing tile
        // entity yields null, which the check below handles.
        TileEntityMobSpawner nmsSpawner = (TileEntityMobSpawner) nmsChunk.a(blockPosition, Chunk.EnumTileEntityState.a);
        if (nmsSpawner == null) {
            PluginLog.error("Failed to place TILE block, spawner is null: " + LocationFormatter.format(location));
            return;
        }
        NBTTagCompound nbt;
        // Reuses NBT the model already holds. The cast fails if the stored tag is not a compound.
        if (customBlockInfo.placeableModel.getSpawnerNbt() != null) {
            nbt = (NBTTagCompound) customBlockInfo.placeableModel.getSpawnerNbt();
        } else {
            nbt = new NBTTagCompound();
            nbt.a("RequiredPlayerRange", 0);
            nbt.a("MaxNearbyEntities", 0);
            nbt.a("MinSpawnDelay", 1337);
            nbt.a("SpawnCount", 0);
            NBTTagList armorItems = new NBTTagList();
            NBTTagCompound modelItem = new NBTTagCompound();
            NBTTagCompound emptyItem = new NBTTagCompound();
            // Locale.ROOT keeps lowercasing independent of the server locale. For example, a type
            // of STONE gives "minecraft:stone".
            modelItem.a("id", "minecraft:" + customBlockInfo.getType().toString().toLowerCase(java.util.Locale.ROOT));
            modelItem.a("count", (byte) 1);
            NBTTagCompound components = new NBTTagCompound();
            modelItem.a("components", components);
            components.a("minecraft:custom_model_data", customBlockInfo.getCustomModelData());
            // The same empty compound instance fills the first three slots, so the model item sits
            // at index 3, the last of the four armor entries.
            armorItems.add(emptyItem);
            armorItems.add(emptyItem);
            armorItems.add(emptyItem);
            armorItems.add(modelItem);
            NBTTagCompound spawnData = new NBTTagCompound();
            NBTTagCompound armorStand = new NBTTagCompound();
            armorStand.a("id", "minecraft:armor_stand");
            armorStand.a("Invisible", true);
            armorStand.a("NoBasePlate", true);
            armorStand.a("Marker", true);
            armorStand.a("ArmorItems", armorItems);
            spawnData.a("entity", armorStand);
            nbt.r("SpawnPotentials");
            nbt.a("SpawnData", spawnData);
            // The built compound is handed back to the model. If the model keeps it, later
            // placements of this model take the branch above and skip rebuilding.
            customBlockInfo.placeableModel.setSpawnerNbt(nbt);
        }

        // Wraps the compound as a ValueInput, with a reporter built on the LogUtils logger, so the
        // spawner logic on the next line can read it.
        ValueInput valueInput = TagValueInput.createGlobal(new ProblemReporter.j(LogUtils.getLogger()), nbt);
        nmsSpawner.c().a(nmsSpawner.i(), nmsSpawner.aA_(), valueInput);
        nmsChunk.a(nmsSpawner);
    }

    public static Chunk getNmsChunk(org.bukkit.Chunk chunk) {
        // Only works on CraftBukkit chunks, because of the cast. Other handler methods depend on
        // this for every chunk lookup.
        return (Chunk) ((CraftChunk) chunk).getHandle(ChunkStatus.n);
    }

    @Override
    public Sound getBreakSound(Material placedType) {
        // AIR has no sound and yields null. Otherwise the NMS block for the material is looked up
        // and the result is converted with CraftSound.minecraftToBukkit. The five sound getters
        // differ only in the last accessor.
        if (placedType == Material.AIR) return null;
        else
            return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(placedType).m().A().c());
    }

    @Override
    public Sound getStepSound(Material placedType) {
        if (placedType == Material.AIR) return null;
        else
            return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(placedType).m().A().d());
    }

    @Override
    public Sound getPlaceSound(Material placedType) {
        if (placedType == Material.AIR) return null;
        else
            return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(placedType).m().A().e());
    }

    @Override
    public Sound getHitSound(Material placedType) {
        if (placedType == Material.AIR) return null;
        else
            return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(placedType).m().A().f());
    }

    @Override
    public Sound getFallSound(Material placedType) {
        if (placedType == Material.AIR) return null;
        else
            return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(placedType).m().A().g());
    }

    @Override
    public void updateNeighbourShapes(Block block) {
        Chunk chunk = getNmsChunk(block.getChunk());
        BlockPosition bp = new BlockPosition(block.getX(), block.getY(), block.getZ());
        // The state of the changed block is read once and passed to each neighbour's update below.
        IBlockData iblockdata = chunk.a_(bp);

        // One mutable position is moved to each neighbour in turn, which avoids creating a new
        // position per direction.
        BlockPosition.MutableBlockPosition blockposition_mutableblockposition = new BlockPosition.MutableBlockPosition();
        GeneratorAccess access = chunk.I();
        for (EnumDirection enumdirection : shapeUpdateOrder) {
            blockposition_mutableblockposition.a(bp, enumdirection);
            IBlockData iblockdata1 = access.a_(blockposition_mutableblockposition);
            // Chorus plants and the three mushroom block types are skipped; every other neighbour
            // is updated. The material is looked up again for each comparison.
            if (CraftMagicNumbers.getMaterial(iblockdata1.b()) != Material.CHORUS_PLANT && CraftMagicNumbers.getMaterial(iblockdata1.b()) != Material.MUSHROOM_STEM && CraftMagicNumbers.getMaterial(iblockdata1.b()) != Material.BROWN_MUSHROOM_BLOCK && CraftMagicNumbers.getMaterial(iblockdata1.b()) != Material.RED_MUSHROOM_BLOCK) {
                net.minecraft.world.level.block.Block.a(iblockdata1, iblockdata1.a(chunk.r, chunk.r, blockposition_mutableblockposition, enumdirection.g(), bp, iblockdata, chunk.r.A), access, blockposition_mutableblockposition, 0, 512);
            }
        }

    }

    @Override
    public void refreshBlock(Block block) {
        Chunk chunk = getNmsChunk(block.getChunk());
        GeneratorAccess access = ((CraftChunk) block.getChunk()).getCraftWorld().getHandle();
        BlockPosition bp = new BlockPosition(block.getX(), block.getY(), block.getZ());
        // The state is read from the chunk but passed to the world handle together with the value
        // 2.
        access.a(bp, chunk.a_(bp).b(), 2);
    }

    @Override
    public void setObserverPowered(Block block, boolean powered) {
        Chunk chunk = getNmsChunk(block.getChunk());
        BlockPosition bp = new BlockPosition(block.getX(), block.getY(), block.getZ());
        // The block's current state is combined with the powered flag through BlockObserver.c, and
        // the result is passed back to the chunk at the same position.
        chunk.a(bp, chunk.a_(bp).b(BlockObserver.c, powered), 0);
    }

    @Override
    public boolean spreadFluids(Block block) {
        WorldServer level = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        boolean spread = false;
        // The loop never exits early, so every direction in BlockFluids.e is checked even after
        // one neighbour has matched.
        for (EnumDirection facing : BlockFluids.e) {
            BlockPosition relative = blockPosition.a(facing);
            Fluid fluidstate = level.b_(relative);
            // Only neighbours for which the fluid's c() is false are scheduled. Spread becomes
            // true on the first such neighbour and stays true.
            if (!fluidstate.c()) {
                FluidType fluid = fluidstate.a();
                level.a(relative, fluid, fluid.a(level));
                spread = true;
            }
        }

        return spread;
    }

    @Override
    public void setLightLevel(Block block, int level) {
        WorldServer worldServer = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        // A level of zero or below takes the first branch, which passes false for matching
        // neighbours instead of building a light state.
        if (level <= 0) {
            for (EnumDirection facing : lightUpdateOrder) {
                BlockPosition neighbourPos = blockPosition.a(facing);
                IBlockData state = worldServer.a_(neighbourPos);
                // Only neighbours where l() holds or whose block is Blocks.iz are touched. The
                // block itself is never changed here.
                if (state.l() || state.b() == Blocks.iz)
                    worldServer.a(neighbourPos, false);
            }
        } else {
            // Built once before the loop and capped at 15. For example, a request of 20 becomes
            // 15, and 7 stays 7.
            IBlockData blockState = Blocks.iz.m().b(LightBlock.c, Math.min(level, 15));
            for (EnumDirection facing : lightUpdateOrder) {
                BlockPosition neighbourPos = blockPosition.a(facing);
                IBlockData state = worldServer.a_(neighbourPos);
                if (state.l() || state.b() == Blocks.iz)
                    worldServer.a(neighbourPos, blockState, 2, 0);
            }
        }
    }

    @Override
    public boolean matchesSpawnerData(Block block, NbtMatchRule rule) {
        Location location = block.getLocation();
        WorldServer level = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition blockPosition = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        Chunk nmsChunk = getNmsChunk(block.getChunk());
        // Unlike the cast in place, the pattern match turns a missing or non-spawner tile entity
        // into null, so the method returns false instead of throwing.
        TileEntityMobSpawner nmsSpawner = nmsChunk.a(blockPosition, Chunk.EnumTileEntityState.a) instanceof TileEntityMobSpawner tile ? tile : null;
        if (nmsSpawner == null) {
            return false;
        }
        NBTTagCompound compoundTag = nmsSpawner.b(level.K_());
        return matchesNbtValue(compoundTag, rule);
    }

    @Override
    public String getNamespacedId(@NotNull Block block) {
        // AIR is answered directly, without reaching into the NMS block or the registry.
        if (block.getType() == Material.AIR) return "minecraft:air";
        Location location = block.getLocation();
        // The CraftBlock cast means the method fails for Block implementations from other servers.
        net.minecraft.world.level.block.Block nmsBlock = ((CraftBlock) block).getHandle()
                .a_(new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ())).b();
        return BuiltInRegistries.e.e(nmsBlock).g();
    }

    /**
     * Checks if the compound has, at the rule's NBT path, the same value the rule wants to check for (given by raw value).
     */
    public static boolean matchesNbtValue(NBTTagCompound compound, NbtMatchRule rule) {
        NbtValueType valueType = rule.getValueType();
        // Maps the rule's value type to the tag type expected at the final key. An unhandled type
        // throws instead of returning false.
        final NBTTagType<?> matchType = switch (valueType) {
            case String -> NBTTagString.a;
            case Int -> NBTTagInt.a;
            case Double -> NBTTagDouble.b;
            case Float -> NBTTagFloat.b;
            case Byte -> NBTTagByte.a;
            case Short -> NBTTagShort.a;
            default -> throw new RuntimeException("Unknown NBT type: " + valueType);
        };

        String[] path = rule.getPath();
        Object raw = rule.getValue();
        // The path must have at least one element, since path[0] is read unconditionally.
        NBTBase firstTag = compound.a(path[0]);
        if (firstTag == null)
            return false; // Not found!

        NBTTagType<?> type = firstTag.c();
        String key = path[path.length - 1];
        // A longer path cannot go on through a tag that is not a compound
        if (type != NBTTagCompound.b && path.length > 1)
            return false; // Not found!
        // Is the first key a compound? Then traverse it down to the final key
        if (type == NBTTagCompound.b) {
            // Descends into the first compound. When the path has one element, key is also
            // path[0], so the lookup below searches for that same name inside it.
            compound = compound.m(path[0]).get();

            // We skip the first element (already entered) and the last element (the key to compare)
            for (int i = 1; i < path.length - 1; i++) {
                // An intermediate key that does not resolve ends the match with false instead of
                // throwing.
                if (compound.m(path[i]).isEmpty()) {
                    return false;
                }
                compound = compound.m(path[i]).get();
            }

            // For example, with the default spawner NBT, the path SpawnData, entity, id enters
            // SpawnData, then entity, and reads "id" here as a string.
            NBTBase lastTag = compound.a(key);
            if (lastTag == null)
                return false; // Not found!

            type = lastTag.c();
            // Only paths through compounds get this type check. A single-key path to a plain tag
            // goes straight to the comparisons below.
            if (type != matchType)
                return false; // Not the same type, can't match
        }

        // Comparison uses boxed equals, so the raw value must have the same Java type. An Int tag
        // holding 0 matches Integer 0 but not Long 0.
        if(type == NBTTagString.a)
            return compound.i(key).map((v) -> v.equals(raw)).orElse(false);
        if(type == NBTTagInt.a)
            return compound.e(key).map((v) -> v.equals(raw)).orElse(false);
        if(type == NBTTagDouble.b)
            return compound.h(key).map((v) -> v.equals(raw)).orElse(false);
        if(type == NBTTagFloat.b)
            return compound.g(key).map((v) -> v.equals(raw)).orElse(false);
        if(type == NBTTagByte.a)
            return compound.c(key).map((v) -> v.equals(raw)).orElse(false);
        if(type == NBTTagShort.a)
            return compound.d(key).map((v) -> v.equals(raw)).orElse(false);

        // Tag types outside the six handled ones, such as lists or longs, never match.
        return false;
    }
}
