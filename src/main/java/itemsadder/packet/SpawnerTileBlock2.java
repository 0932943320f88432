/*
 * Places, inspects and updates custom blocks by working on the server's internal block, chunk and
 * NBT types behind Bukkit blocks. Placing turns the block into a spawner and gives it spawn data
 * built once per block definition and then cached on its placeable model. Every per-block method
 * first gets the internal chunk from getNmsChunk, or the world handle from CraftWorld, and builds
 * a BlockPosition from the block's coordinates. The spawner check serializes the spawner's data
 * and hands it to matchesNbtPath, which follows a key path and compares the typed value at its
 * end.
 */
package itemsadder.packet;

import java.util.Objects;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagByte;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagDouble;
import net.minecraft.nbt.NBTTagFloat;
import net.minecraft.nbt.NBTTagInt;
import net.minecraft.nbt.NBTTagShort;
import net.minecraft.nbt.NBTTagString;
import net.minecraft.nbt.NBTTagType;
import net.minecraft.server.level.WorldServer;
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

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_21_R2.CraftChunk;
import org.bukkit.craftbukkit.v1_21_R2.CraftSound;
import org.bukkit.craftbukkit.v1_21_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R2.block.CraftBlock;
import org.bukkit.craftbukkit.v1_21_R2.util.CraftMagicNumbers;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps no state between calls other than the spawner state it reads when an instance is created.
 */
public class SpawnerTileBlock2 implements BlockBehavior {

    /**
     * Read once per instance and reused by every place call, so placing never looks the spawner
     * block up again.
     */
    IBlockData spawnerState = CraftMagicNumbers.getBlock(Material.SPAWNER).m();
    /**
     * Six neighbour directions in the order updateNeighbors visits them; lightDirections holds the
     * same six constants in a different order.
     */
    final static EnumDirection[] updateDirections = {EnumDirection.e, EnumDirection.f, EnumDirection.c, EnumDirection.d, EnumDirection.a, EnumDirection.b};
    final static EnumDirection[] lightDirections = {EnumDirection.a, EnumDirection.f, EnumDirection.c, EnumDirection.d, EnumDirection.b, EnumDirection.e};


    @Override
    public void place(Block block, CustomBlockInfo customBlockInfo) {
        // Without a placeable model there is nowhere to read or cache the spawner data, so the
        // world is left unchanged.
        if (customBlockInfo.placeableModel == null) {
            PluginLog.error("Failed to place TILE block. Can't load placeable model obj.");
            return;
        }

        Location location = block.getLocation();
        BlockPosition blockPos = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());

        // Needs a CraftChunk; any other Chunk implementation fails the cast inside getNmsChunk
        // with a ClassCastException.
        Chunk nmsChunk = getNmsChunk(block.getChunk());
        nmsChunk.setBlockState(blockPos, spawnerState, false, false);  // Sets block to spawner

        // The cast fails with a ClassCastException if a non-null block entity of another type
        // comes back; only null is handled below.
        TileEntityMobSpawner spawnerEntity = (TileEntityMobSpawner) nmsChunk.a(blockPos, Chunk.EnumTileEntityState.a); // Get Spawner TileEntity

        if (spawnerEntity == null) {
            PluginLog.error("Failed to place TILE block, spawner is null: " + LocationUtil.format(location));
            return;
        }

        NBTTagCompound newSpawnerNBT;

        // Cached data from an earlier placement of this model is reused as is, so later edits to
        // the default values below do not reach models that already hold data.
        if (customBlockInfo.placeableModel.getSpawnerNbt() != null) {
            newSpawnerNBT = (NBTTagCompound) customBlockInfo.placeableModel.getSpawnerNbt();
        } else {
            newSpawnerNBT = new NBTTagCompound();
            newSpawnerNBT.a("RequiredPlayerRange", 0);
            newSpawnerNBT.a("MaxNearbyEntities", 0);
            newSpawnerNBT.a("MinSpawnDelay", 1337);
            newSpawnerNBT.a("SpawnCount", 0);
            net.minecraft.nbt.NBTTagList armorItems = new net.minecraft.nbt.NBTTagList();

            NBTTagCompound emptySl = new NBTTagCompound();

            NBTTagCompound hatSl = new NBTTagCompound();
            // Lowercasing with Locale.ROOT keeps the id the same under any default locale; a type
            // whose toString is PAPER gives "minecraft:paper".
            hatSl.a("id", "minecraft:" + customBlockInfo.getType().toString().toLowerCase(java.util.Locale.ROOT));
            hatSl.a("count", (byte) 1);
            NBTTagCompound tag = new NBTTagCompound();
            hatSl.a("components", tag);
            tag.a("minecraft:custom_model_data", customBlockInfo.getCustomModelData());

            // Four entries go in this order, with the three empty slots sharing one compound, so
            // the model item ends up in the last place, the head slot.
            armorItems.add(emptySl); // Empty armor slot
            armorItems.add(emptySl); // Empty armor slot
            armorItems.add(emptySl); // Empty armor slot
            armorItems.add(hatSl); // Head slot

            NBTTagCompound standData = new NBTTagCompound();
            NBTTagCompound entityData = new NBTTagCompound();

            // The armor stand spawned from this data is flagged invisible, without a base plate
            // and as a marker, which leaves only its head item on show.
            entityData.a("id", "minecraft:armor_stand");

            entityData.a("Invisible", true);
            entityData.a("NoBasePlate", true);
            entityData.a("Marker", true);

            entityData.a("ArmorItems", armorItems);

            standData.a("entity", entityData);

            newSpawnerNBT.r("SpawnPotentials");
            newSpawnerNBT.a("SpawnData", standData);

            // Caching here means later placements of the same model take the branch above and skip
            // building all of this again.
            customBlockInfo.placeableModel.setSpawnerNbt(newSpawnerNBT);
        }

        spawnerEntity.c().a(spawnerEntity.i(), spawnerEntity.aB_(), newSpawnerNBT);

        nmsChunk.a(spawnerEntity);
    }

    /**
     * Casting through Object lets the handle be cast to Chunk whatever getHandle is declared to
     * return.
     */
    public static Chunk getNmsChunk(org.bukkit.Chunk chunk) {
        return (Chunk) (Object) ((CraftChunk) chunk).getHandle(ChunkStatus.n);
    }

    @Override
    public Sound getBreakSound(Material material) {
        // Every sound getter returns null for AIR, so callers must handle null; the five getters
        // differ only in which sound they read from the block's sound group.
        if (material == Material.AIR) return null;
        return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().c());
    }

    @Override
    public Sound getStepSound(Material material) {
        if (material == Material.AIR) return null;
        return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().d());
    }

    @Override
    public Sound getPlaceSound(Material material) {
        if (material == Material.AIR) return null;
        return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().e());
    }

    @Override
    public Sound getHitSound(Material material) {
        if (material == Material.AIR) return null;
        return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().f());
    }

    @Override
    public Sound getFallSound(Material material) {
        if (material == Material.AIR) return null;
        return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().g());
    }

    @Override
    public void updateNeighbors(Block block) {
        Chunk nmsChunk = getNmsChunk(block.getChunk());
        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        // The centre block's state is read once and passed to every neighbour's update below.
        IBlockData iblockdata = nmsChunk.a_(blockPosition);
        BlockPosition.MutableBlockPosition neighborBlockPos = new BlockPosition.MutableBlockPosition();
        GeneratorAccess level = nmsChunk.H();
        // Neighbours are processed one at a time in updateDirections order, so a change to one
        // neighbour is visible when the next one is computed.
        for (EnumDirection direction : updateDirections) {
            neighborBlockPos.a(blockPosition, direction);
            IBlockData neighborBlockData = level.a_(neighborBlockPos);
            Material neighborMaterial = CraftMagicNumbers.getMaterial(neighborBlockData.b());
            // Neighbours of these four materials keep their current state and get no update from
            // this call.
            if (neighborMaterial == Material.CHORUS_PLANT || neighborMaterial == Material.MUSHROOM_STEM || neighborMaterial == Material.BROWN_MUSHROOM_BLOCK || neighborMaterial == Material.RED_MUSHROOM_BLOCK) {
                continue;
            }
            // The neighbour's new state is computed against the centre block's state and then
            // applied with the flag values 0 and 512.
            net.minecraft.world.level.block.Block.a(neighborBlockData, neighborBlockData.a(nmsChunk.r, nmsChunk.r, neighborBlockPos, direction.g(), blockPosition, iblockdata, nmsChunk.r.A), level, neighborBlockPos, 0, 512); // Neighour blockUpdate
        }
    }

    @Override
    public void refreshBlock(Block block) {
        Chunk nmsChunk = getNmsChunk(block.getChunk());

        GeneratorAccess level = ((CraftChunk) block.getChunk()).getCraftWorld().getHandle();
        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        // Passes the block currently at the position, read from the chunk, together with the value
        // 2.
        level.a(blockPosition, nmsChunk.a_(blockPosition).b(), 2);
    }

    @Override
    public void setObserverPowered(Block block, boolean powered) {
        Chunk nmsChunk = getNmsChunk(block.getChunk());
        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        // The property is set on the block's current state, so the rest of that state is kept.
        nmsChunk.a(blockPosition, nmsChunk.a_(blockPosition).b(BlockObserver.c, powered), false);
    }

    @Override
    public boolean replaceFluidsAround(Block block) {
        WorldServer level = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition blockPos = new BlockPosition(block.getX(), block.getY(), block.getZ());


        // Stays true once any neighbour passes the check, even if the later ones are skipped.
        boolean anyReplaced = false;
        for (EnumDirection enumDirection : BlockFluids.e) {
            BlockPosition neighborPos = blockPos.a(enumDirection);
            Fluid fluidstate = level.b_(neighborPos);
            // Neighbours for which the fluid state's check returns true are skipped and do not
            // count towards the result.
            if (fluidstate.c()) continue;
            FluidType fluidType = fluidstate.a();
            level.a(neighborPos, fluidType, fluidType.a(level));
            anyReplaced = true;
        }
        // False when every neighbour was skipped, including the case where BlockFluids.e is empty.
        return anyReplaced;
    }

    @Override
    public void setLightLevel(Block block, int lightLevel) {
        WorldServer level = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition blockPos = new BlockPosition(block.getX(), block.getY(), block.getZ());

        // Zero and negative levels both take this branch.
        if (lightLevel <= 0) {
            for (EnumDirection dir : lightDirections) {
                BlockPosition neighborPos = blockPos.a(dir);
                IBlockData neighborState = level.a_(neighborPos);
                if (neighborState.l() || neighborState.b() == Blocks.io) {
                    level.a(neighborPos, false);
                }
            }
        } else {
            // Levels above 15 are clamped, so 20 gives the same block as 15.
            IBlockData lightIBlock = Blocks.io.m().b(LightBlock.c, Math.min(lightLevel, 15));
            for (EnumDirection dir : lightDirections) {
                BlockPosition neighborPos = blockPos.a(dir);
                IBlockData neighborState = level.a_(neighborPos);
                // Both branches use the same test, and neighbours that already hold this block
                // pass it again, so a later call can change or clear light it placed earlier.
                if (neighborState.l() || neighborState.b() == Blocks.io) {
                    level.a(neighborPos, lightIBlock, 2, 0);
                }
            }
        }
    }

    @Override
    public boolean matchesSpawner(Block block, NbtMatchRule rule) {
        Location blockLoc = block.getLocation();
        WorldServer level = ((CraftWorld) block.getWorld()).getHandle();

        BlockPosition blockPos = new BlockPosition(blockLoc.getBlockX(), blockLoc.getBlockY(), blockLoc.getBlockZ());

        Chunk nmsChunk = getNmsChunk(block.getChunk());
        // A missing block entity and one of another type both become null here, so the method
        // returns false instead of throwing.
        TileEntityMobSpawner spawner = nmsChunk.a(blockPos, Chunk.EnumTileEntityState.a) instanceof TileEntityMobSpawner tile ? tile : null;
        if (spawner == null) {
            return false;
        }

        // The whole spawner is serialized and the rule's path is resolved from that root compound.
        NBTTagCompound nbt = spawner.b(level.K_());
        return matchesNbtPath(nbt, rule);
    }

    @Override
    public String getBlockId(@NotNull Block block) {
        // Only AIR itself takes this shortcut; every other material, other air types included, is
        // looked up in the registry.
        if (block.getType() == Material.AIR) return "minecraft:air";

        Location blockLoc = block.getLocation();
        net.minecraft.world.level.block.Block nmsBlock = ((CraftBlock) block).getHandle().a_(new BlockPosition(blockLoc.getBlockX(), blockLoc.getBlockY(), blockLoc.getBlockZ())).b();
        // Returns the registry key as a string of the form namespace:path.
        return BuiltInRegistries.e.e(nmsBlock).g();
    }

    public static boolean matchesNbtPath(NBTTagCompound nbt, NbtMatchRule rule) {
        NBTTagType dataType;
        // The rule's type is checked only for paths of two or more keys; for a single key the type
        // of the stored tag alone picks the comparison.
        switch (rule.getNbtType()) {
            case String -> dataType = NBTTagString.a;
            case Int -> dataType = NBTTagInt.a;
            case Double -> dataType = NBTTagDouble.b;
            case Float -> dataType = NBTTagFloat.b;
            case Byte -> dataType = NBTTagByte.a;
            case Short -> dataType = NBTTagShort.a;
            // Any other value of the rule's type ends the check with a RuntimeException instead of
            // false.
            default -> throw new RuntimeException("Unknown NBT type: " + rule.getNbtType());
        }

        String[] nbtPath = rule.getPath();
        Object wantedValue = rule.getValue();

        // Path entries are used exactly as given, so an empty array throws
        // ArrayIndexOutOfBoundsException here.
        NBTBase finalTag = nbt.c(nbtPath[0]);
        if (finalTag == null) { // Tag is not present
            return false;
        }

        NBTTagType valueTagType = finalTag.c();
        // Only a compound at the first key starts the walk; a longer path through any other tag
        // does not match, and a single key is read from the root, skipping the type check below.
        if (valueTagType != NBTTagCompound.b && nbtPath.length > 1) return false;
        if (valueTagType == NBTTagCompound.b) {
            nbt = nbt.p(nbtPath[0]);
            // For the path SpawnData, entity, id, the first key descends into SpawnData, this loop
            // runs once for entity, and id is read from that compound; each middle key must pass
            // the check before the walk descends.
            for (int i = 1; i < (nbtPath.length - 1); i++) {
                if (!nbt.e(nbtPath[i])) return false;

                nbt = nbt.p(nbtPath[i]);
            }

            finalTag = nbt.c(nbtPath[nbtPath.length-1]);
            if (finalTag == null) { // Tag is not present
                return false;
            }

            valueTagType = finalTag.c();
            // A stored tag of another type fails the match, for example a stored Int when the rule
            // asks for Double.
            if (valueTagType != dataType) return false;
        }

        if (valueTagType == NBTTagString.a) {
            String foundValue = nbt.l(nbtPath[nbtPath.length - 1]);
            // A null wanted value gives false here, since equals is called on the value that was
            // found.
            return foundValue.equals(wantedValue);
        } else if (valueTagType == NBTTagInt.a) {
            int foundValue = nbt.h(nbtPath[nbtPath.length - 1]);
            // The found primitive is boxed before comparing, so an Integer 5 matches a stored int
            // of 5 while a Long 5 does not; the branches below need Double, Float, Byte and Short
            // in the same way.
            return Objects.equals(foundValue, wantedValue);
        } else if (valueTagType == NBTTagDouble.b) {
            double foundValue = nbt.k(nbtPath[nbtPath.length - 1]);
            return Objects.equals(foundValue, wantedValue);
        } else if (valueTagType == NBTTagFloat.b) {
            float foundValue = nbt.j(nbtPath[nbtPath.length - 1]);
            return Objects.equals(foundValue, wantedValue);
        } else if (valueTagType == NBTTagByte.a) {
            byte foundValue = nbt.f(nbtPath[nbtPath.length-1]);
            return Objects.equals(foundValue, wantedValue);
        } else if (valueTagType == NBTTagShort.a) {
            short foundValue = nbt.g(nbtPath[nbtPath.length-1]);
            return Objects.equals(foundValue, wantedValue);
        } else {
            return false;
        }
    }
}
