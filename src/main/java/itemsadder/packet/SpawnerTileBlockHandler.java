/*
 * Places a spawner block whose stored spawn data describes an invisible marker armor stand wearing
 * the custom item, and answers block-level requests for such tiles: sounds by material, neighbour
 * updates, powered state, fluids, light around the block and NBT matching. Most methods first turn
 * the Bukkit block into a BlockPosition and reach server state through getNmsChunk or the
 * CraftWorld handle. place builds the spawner compound once per item and caches it on the item's
 * placeable model, so later placements reuse it. matchesBlock serialises the spawner tile and
 * hands the compound to matchesNbt, which follows a key path through nested compounds.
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
import net.minecraft.nbt.NBTTagList;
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
import org.bukkit.craftbukkit.v1_21_R3.CraftChunk;
import org.bukkit.craftbukkit.v1_21_R3.CraftSound;
import org.bukkit.craftbukkit.v1_21_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R3.block.CraftBlock;
import org.bukkit.craftbukkit.v1_21_R3.util.CraftMagicNumbers;
import org.jetbrains.annotations.NotNull;

public class SpawnerTileBlockHandler implements BlockBehavior {
    /**
     * Block state taken from the SPAWNER material's block, computed once in the constructor and
     * written into the chunk by every successful place call.
     */
    IBlockData spawnerState;
    /**
     * Fixed order in which updateNeighbors visits the six adjacent positions, so neighbour
     * reactions always run in this sequence.
     */
    static final EnumDirection[] NEIGHBOR_ORDER = new EnumDirection[]{EnumDirection.e, EnumDirection.f, EnumDirection.c, EnumDirection.d, EnumDirection.a, EnumDirection.b};
    /**
     * The six directions setLightLevel walks when placing or clearing light around the block, in a
     * different order from NEIGHBOR_ORDER.
     */
    static final EnumDirection[] LIGHT_NEIGHBOR_ORDER = new EnumDirection[]{EnumDirection.a, EnumDirection.f, EnumDirection.c, EnumDirection.d, EnumDirection.b, EnumDirection.e};

    public SpawnerTileBlockHandler(){
        this.spawnerState = CraftMagicNumbers.getBlock(Material.SPAWNER).m();
    }

    @Override
    public void place(Block bukkitBlock, CustomItem customItem) {

        // Without a placeable model there is nowhere to read or cache spawner NBT, so the method
        // logs and leaves the block untouched.
        if(customItem.placeableModel == null) {
            ConsoleLogger.error("Failed to place TILE block. Can't load placeable model obj.");
            return;
        }

        Location location = bukkitBlock.getLocation();
        BlockPosition pos = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());

        Chunk nmsChunk = getNmsChunk(bukkitBlock.getChunk());

        // The spawner state is written into the chunk first because the tile-entity lookup below
        // expects a spawner to already exist at pos.
        nmsChunk.setBlockState(pos, spawnerState, false, false);

        // The cast assumes any tile entity found at pos is a spawner; a null result means none
        // exists, and placement stops after logging.
        TileEntityMobSpawner spawner = (TileEntityMobSpawner) nmsChunk.a(pos, Chunk.EnumTileEntityState.a);
        if (spawner == null) {
            ConsoleLogger.error("Failed to place TILE block, spawner is null: " + LocationFormatter.format(location));
            return;
        }
        NBTTagCompound spawnerData;
        // A compound cached by an earlier placement of the same item is reused as is; otherwise a
        // fresh one is built and cached at the end of this branch.
        if(customItem.placeableModel.getSpawnerNbt() != null) {
            spawnerData = (NBTTagCompound) customItem.placeableModel.getSpawnerNbt();
        }
        else {
            spawnerData = new NBTTagCompound();

            // Spawner settings are a player range, nearby-entity cap and spawn count of zero, plus
            // a fixed minimum delay.
            spawnerData.a("RequiredPlayerRange", 0);

            spawnerData.a("MaxNearbyEntities", 0);

            spawnerData.a("MinSpawnDelay", 1337);

            spawnerData.a("SpawnCount", 0);

            // ArmorItems gets three empty compounds and then the item, so the item is the fourth
            // entry; the same empty compound instance is added three times.
            NBTTagList armorItems = new NBTTagList();
            NBTTagCompound itemFiller = new NBTTagCompound();
            NBTTagCompound item = new NBTTagCompound();
            // The item id comes from the Bukkit type name: for example DIAMOND_SWORD, lowercased
            // with the root locale, becomes minecraft:diamond_sword.
            item.a("id", "minecraft:" + customItem.getType().toString().toLowerCase(java.util.Locale.ROOT));
            item.a("count", (byte) 1);
            // The components compound is attached before it is filled, so the custom model data
            // written next still ends up inside the item tag.
            NBTTagCompound components = new NBTTagCompound();
            item.a("components", components);
            components.a("minecraft:custom_model_data", customItem.getCustomModelData());
            armorItems.add(itemFiller);
            armorItems.add(itemFiller);
            armorItems.add(itemFiller);
            armorItems.add(item);

            // SpawnData wraps the armor stand compound under the entity key, with the Invisible,
            // NoBasePlate and Marker flags set to true.
            NBTTagCompound spawnData = new NBTTagCompound();
            NBTTagCompound entity = new NBTTagCompound();
            entity.a("id", "minecraft:armor_stand");
            entity.a("Invisible", true);
            entity.a("NoBasePlate", true);
            entity.a("Marker", true);
            entity.a("ArmorItems", armorItems);
            spawnData.a("entity", entity);

            spawnerData.r("SpawnPotentials");
            spawnerData.a("SpawnData", spawnData);

            // From here on, every placement of this item skips the build and shares this one
            // compound instance.
            customItem.placeableModel.setSpawnerNbt(spawnerData);
        }
        // The compound is passed, along with two values read from the spawner, to the object
        // spawner.c() returns, and the spawner is then handed back to the chunk through
        // nmsChunk.a.
        spawner.c().a(spawner.i(), spawner.aA_(), spawnerData);
        nmsChunk.a(spawner);
    }

    /**
     * The cast requires a CraftChunk; the handle is always fetched at the fixed status
     * ChunkStatus.n.
     */
    public static Chunk getNmsChunk(org.bukkit.Chunk chunk) {
        CraftChunk craftChunk = (CraftChunk) chunk;
        return (Chunk) (Object) craftChunk.getHandle(ChunkStatus.n);
    }

    @Override
    public Sound getBreakSound(Material material) {
        if (material == Material.AIR) return null;
        // AIR short-circuits to null; any other material goes from its block's state through a
        // chain of calls to a sound that CraftSound converts to Bukkit, and the four sound getters
        // below differ only in the last call.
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
    public void updateNeighbors(Block bukkitBlock) {
        Chunk nmsChunk = getNmsChunk(bukkitBlock.getChunk());
        BlockPosition blockPos = new BlockPosition(bukkitBlock.getX(), bukkitBlock.getY(), bukkitBlock.getZ());
        // State of the block being updated, passed to each neighbour's call together with its
        // position.
        IBlockData iBlockData = nmsChunk.a_(blockPos);
        BlockPosition.MutableBlockPosition mutableBlockPos = new BlockPosition.MutableBlockPosition();
        GeneratorAccess generatoraccess = (GeneratorAccess) nmsChunk.H();

        // Each neighbour state gets a new state computed from the direction, this block's position
        // and state, and the world; the static Block.a call then applies it with the values 0 and
        // 512.
        for (EnumDirection enumdirection : NEIGHBOR_ORDER) {
            mutableBlockPos.a(blockPos, enumdirection);
            IBlockData posIData = generatoraccess.a_(mutableBlockPos);

            Material posMaterial = CraftMagicNumbers.getMaterial(posIData.b());

            // Chorus plants and the three mushroom block materials are skipped, so their stored
            // states never go through the update call below.
            if (posMaterial == Material.CHORUS_PLANT || posMaterial == Material.MUSHROOM_STEM) continue;
            if (posMaterial == Material.BROWN_MUSHROOM_BLOCK || posMaterial == Material.RED_MUSHROOM_BLOCK) {
                continue;
            }

            net.minecraft.world.level.block.Block.a(
                    posIData,
                    posIData.a(nmsChunk.r, nmsChunk.r, mutableBlockPos, enumdirection.g(), blockPos, iBlockData, nmsChunk.r.A),
                    generatoraccess,
                    mutableBlockPos,
                    0,
                    512
            );
        }
    }

    @Override
    public void applyBlockState(Block bukkitBlock) {
        Chunk nmsChunk = getNmsChunk(bukkitBlock.getChunk());
        GeneratorAccess generatoraccess = ((CraftChunk) bukkitBlock.getChunk()).getCraftWorld().getHandle();
        BlockPosition blockPos = new BlockPosition(bukkitBlock.getX(), bukkitBlock.getY(), bukkitBlock.getZ());
        // The state is read from the chunk but written back through the world handle with flag 2,
        // unlike the chunk-level writes used by place and setPowered.
        IBlockData iBlockData = nmsChunk.a_(blockPos);
        generatoraccess.a(blockPos, iBlockData.b(), 2);
    }

    @Override
    public void setPowered(Block bukkitBlock, boolean value) {
        Chunk nmsChunk = getNmsChunk(bukkitBlock.getChunk());
        BlockPosition blockPos = new BlockPosition(bukkitBlock.getX(), bukkitBlock.getY(), bukkitBlock.getZ());
        IBlockData iBlockData = nmsChunk.a_(blockPos);
        // The new state is the current one with the BlockObserver.c property set to value, and it
        // is written at chunk level without going through the world.
        nmsChunk.a(blockPos, iBlockData.b(BlockObserver.c, value), false);
    }

    @Override
    public boolean spreadFluids(Block bukkitBlock) {
        WorldServer serverLevel = ((CraftWorld)bukkitBlock.getWorld()).getHandle();
        BlockPosition blockPos = new BlockPosition(bukkitBlock.getX(), bukkitBlock.getY(), bukkitBlock.getZ());
        boolean updated = false;

        // Only directions in BlockFluids.e are checked; updated becomes true if at least one
        // neighbour's fluid state fails the c() test and gets serverLevel.a called with its fluid
        // type and the value fluidType.a returns.
        for (EnumDirection enumdirection : BlockFluids.e) {
            BlockPosition neighborPos = blockPos.a(enumdirection);
            Fluid fluidstate = serverLevel.b_(neighborPos);
            if (!fluidstate.c()) {
                FluidType fluidType = fluidstate.a();
                serverLevel.a(neighborPos, fluidType, fluidType.a(serverLevel));
                updated = true;
            }
        }

        return updated;
    }

    @Override
    public void setLightLevel(Block bukkitBlock, int lightLevel) {
                WorldServer serverLevel = ((CraftWorld)bukkitBlock.getWorld()).getHandle();
                BlockPosition blockPos = new BlockPosition(bukkitBlock.getX(), bukkitBlock.getY(), bukkitBlock.getZ());
                // In both branches only neighbours whose state passes l() or is already Blocks.iv
                // are touched, so other blocks around the target are never replaced.
                if (lightLevel <= 0) {
                        for (EnumDirection enumdirection : LIGHT_NEIGHBOR_ORDER) {
                    BlockPosition neighborPos = blockPos.a(enumdirection);
                                IBlockData iBlockData = serverLevel.a_(neighborPos);
                                if (iBlockData.l() || iBlockData.b() == Blocks.iv){
                        serverLevel.a(neighborPos, false);
                    }
                        }
                } else {
                        // Levels above 15 are clamped: 20 becomes 15, while 7 stays 7; the built
                        // state is reused for all six neighbours.
                        IBlockData lightBlockState = Blocks.iv.m().b(LightBlock.c, Math.min(lightLevel, 15));
            for (EnumDirection enumdirection : LIGHT_NEIGHBOR_ORDER) {
                BlockPosition neighborPos = blockPos.a(enumdirection);
                IBlockData iBlockData = serverLevel.a_(neighborPos);
                                if (iBlockData.l() || iBlockData.b() == Blocks.iv) serverLevel.a(neighborPos, lightBlockState, 2, 0);
            }
        }
    }

    @Override
    public boolean matchesBlock(Block bukkitBlock, NbtPredicate predicate) {
        Location loc = bukkitBlock.getLocation();
        WorldServer serverLevel = ((CraftWorld) bukkitBlock.getWorld()).getHandle();
        BlockPosition blockPos = new BlockPosition(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
        // The pattern match yields null when no tile entity exists or it is not a spawner, and the
        // method then reports no match.
        TileEntityMobSpawner tileEntity = getNmsChunk(bukkitBlock.getChunk()).a(blockPos, Chunk.EnumTileEntityState.a) instanceof TileEntityMobSpawner tile ? tile : null;
        if(tileEntity == null) return false;
        // The spawner is serialised with a value taken from the server level, and the predicate is
        // tested against that fresh compound.
        NBTTagCompound nmsData = tileEntity.b(serverLevel.K_());
        return SpawnerTileBlockHandler.matchesNbt(nmsData, predicate);
    }

    @Override
    public String getBlockKey(@NotNull Block bukkitBlock) {
        // AIR returns its key without touching the world; any other block looks up its state at
        // its own position and returns the string from the registry entry for that state's block.
        if(bukkitBlock.getType() == Material.AIR) return "minecraft:air";
        Location loc = bukkitBlock.getLocation();
        CraftBlock craftBlock = (CraftBlock) bukkitBlock;
        IBlockData iblockData = craftBlock.getHandle().a_(new BlockPosition(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()));
        return BuiltInRegistries.e.e(iblockData.b()).g();
    }

    public static boolean matchesNbt(NBTTagCompound nmsData, NbtPredicate predicate) {
        NBTTagType type;
        // The predicate's declared type becomes the tag type that a nested leaf must have; any
        // other enum value throws.
        switch (predicate.getNbtType()) {
            case String:
                type = NBTTagString.a;
                break;
            case Int:
                type = NBTTagInt.a;
                break;
            case Double:
                type = NBTTagDouble.b;
                break;
            case Float:
                type = NBTTagFloat.b;
                break;
            case Byte:
                type = NBTTagByte.a;
                break;
            case Short:
                type = NBTTagShort.a;
                break;
            default:
                throw new RuntimeException("Unknown NBT type: " + predicate.getNbtType());
        }
        String[] key = predicate.getKeyPath();
        Object expected = predicate.getExpectedValue();

        // Lookup always starts at key[0]; a missing first key means no match.
        NBTBase nmsTag = nmsData.c(key[0]);
        if(nmsTag == null)
            return false;
        NBTTagType nmsTagType = nmsTag.c();
        //Special handling for nested storage containers; a longer path through any other tag does not match
        if(nmsTagType != NBTTagCompound.b && key.length > 1) return false;
        // For the path a.b.c, a is entered as a compound, b is entered only if nmsData.e reports
        // it, and c is the leaf read from the last compound. With a single key naming a compound,
        // the leaf lookup reuses key[0] inside it, so the path [tag] reads tag.tag.
        if(nmsTagType == NBTTagCompound.b) {
            nmsData = nmsData.p(key[0]);
            for (int i = 1; i < key.length - 1; i++) {
                if(!nmsData.e(key[i])) {
                    return false;
                }
                nmsData = nmsData.p(key[i]);
            }
            nmsTag = nmsData.c(key[key.length - 1]);
            if(nmsTag == null)
                return false;
            nmsTagType = nmsTag.c();
            if(nmsTagType != type)
                return false;
        }


        // The leaf is read again by its last key with the typed getter for its tag type. Boxed
        // values are compared with Objects.equals, so expected must be of the same boxed class,
        // such as an Integer 5 for an int tag rather than a Long 5.
        if(nmsTagType == NBTTagString.a) {
            return nmsData.l(key[key.length - 1]).equals(expected);
        }
        if(nmsTagType == NBTTagInt.a) {
            return Objects.equals(nmsData.h(key[key.length - 1]), expected);
        }
        if(nmsTagType == NBTTagDouble.b) {
            return Objects.equals(nmsData.k(key[key.length - 1]), expected);
        }
        if(nmsTagType == NBTTagFloat.b) {
            return Objects.equals(nmsData.j(key[key.length - 1]), expected);
        }
        if(nmsTagType == NBTTagByte.a) {
            return Objects.equals(nmsData.f(key[key.length - 1]), expected);
        }
        if(nmsTagType == NBTTagShort.a) {
            return Objects.equals(nmsData.g(key[key.length - 1]), expected);
        }
        else {
            return false;
        }
    }

}
