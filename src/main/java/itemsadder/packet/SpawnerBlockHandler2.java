/*
 * Implements BlockBehavior on top of CraftBukkit and server internals. It places custom "tile"
 * blocks as mob spawners whose spawn data describes an invisible marker armor stand carrying the
 * item and its custom model data. It also reads spawner data back and tests it against an
 * NbtPredicate path. Each method turns the Bukkit block or location into a BlockPosition and works
 * through the CraftChunk or CraftWorld handles, with getNmsChunk shared by most of them. The
 * spawner compound is built on the first placement and cached on the item's placeable model, so
 * later placements reuse it.
 */
package itemsadder.packet;

import com.mojang.logging.LogUtils;

import java.util.Optional;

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
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidType;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_21_R5.CraftSound;
import org.bukkit.craftbukkit.v1_21_R5.block.CraftBlock;
import org.bukkit.craftbukkit.v1_21_R5.util.CraftMagicNumbers;
import org.jetbrains.annotations.NotNull;

public class SpawnerBlockHandler2 implements BlockBehavior {

    /**
     * Spawner block state, computed once per handler instance from Material.SPAWNER;
     * placeTileBlock writes it into the chunk before fetching the tile entity.
     */
    IBlockData spawnerState = CraftMagicNumbers.getBlock(Material.SPAWNER).m();

    /**
     * Each of the six direction constants appears once, so updateNeighborShapes visits every face
     * exactly once, in this order.
     */
    static final EnumDirection[] blockUpdateOrder = new EnumDirection[]{
            EnumDirection.e, EnumDirection.f, EnumDirection.c, EnumDirection.d, EnumDirection.a, EnumDirection.b};
    /**
     * The same six directions in a different order; updateLightBlocks walks them when setting or
     * clearing neighbor light.
     */
    static final EnumDirection[] lightUpdateOrder = new EnumDirection[]{
            EnumDirection.a, EnumDirection.f, EnumDirection.c, EnumDirection.d, EnumDirection.b, EnumDirection.e};

    @Override
    public void placeTileBlock(Block block, CustomItem customItem) {
        // Without a placeable model there is nowhere to read or cache the spawner compound, so
        // placement is logged and abandoned before the world is touched.
        if (customItem.placeableModel == null) {
            ConsoleLogger.error("Failed to place TILE block. Can't load placeable model obj.");
            return;
        }

        Location location = block.getLocation();
        BlockPosition blockPosition = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        Chunk chunk = getNmsChunk(block.getChunk());
        chunk.a(blockPosition, spawnerState, 0);
        // The block state must be written first, or there would be no spawner tile entity to fetch
        // at this position; a null result is logged below instead of being cast.
        TileEntityMobSpawner tileSpawner = (TileEntityMobSpawner) chunk.a(blockPosition, Chunk.EnumTileEntityState.a);
        if (tileSpawner == null) {
            ConsoleLogger.error("Failed to place TILE block, spawner is null: " + LocationFormatter.formatLocation(location));
            return;
        }

        NBTTagCompound nbtTagCompound;
        if (customItem.placeableModel.getNbtData() != null) {
            // A cached compound is reused as-is, so a stored value that is not an NBTTagCompound
            // fails here with ClassCastException.
            nbtTagCompound = (NBTTagCompound) customItem.placeableModel.getNbtData();
        } else {
            nbtTagCompound = new NBTTagCompound();

            nbtTagCompound.a("RequiredPlayerRange", 0);
            nbtTagCompound.a("MaxNearbyEntities", 0);
            nbtTagCompound.a("MinSpawnDelay", 1337);
            nbtTagCompound.a("SpawnCount", 0);

            NBTTagList nbtTagList = new NBTTagList();

            NBTTagCompound emptyEntry = new NBTTagCompound(); // "Empty" entry
            NBTTagCompound entry = new NBTTagCompound();

            // The item id is the type name lowercased with Locale.ROOT so the result does not
            // depend on the server's locale, e.g. PAPER becomes "minecraft:paper".
            entry.a("id", "minecraft:" + customItem.getType().toString().toLowerCase(java.util.Locale.ROOT));
            entry.a("count", (byte) 1);

            NBTTagCompound nbtTagComponents = new NBTTagCompound();
            entry.a("components", nbtTagComponents);

            nbtTagComponents.a("minecraft:custom_model_data", customItem.getCustomModelData());

            // ArmorItems holds four entries: three empty compounds, then the item. In vanilla
            // armor-slot order (feet, legs, chest, head), this puts the item in the last slot.
            nbtTagList.add(emptyEntry);
            nbtTagList.add(emptyEntry);
            nbtTagList.add(emptyEntry);
            nbtTagList.add(entry);

            NBTTagCompound spawnData = new NBTTagCompound();
            NBTTagCompound armorStand = new NBTTagCompound();

            armorStand.a("id", "minecraft:armor_stand");
            armorStand.a("Invisible", true);
            armorStand.a("NoBasePlate", true);
            armorStand.a("Marker", true);
            armorStand.a("ArmorItems", nbtTagList);
            spawnData.a("entity", armorStand);

            nbtTagCompound.r("SpawnPotentials");
            nbtTagCompound.a("SpawnData", spawnData);
            customItem.placeableModel.setNbtData(nbtTagCompound);
        }

        // Wraps the compound as a ValueInput for the spawner read below, passing a reporter built
        // on the LogUtils logger.
        ValueInput nbtInput = TagValueInput.createGlobal(new ProblemReporter.j(LogUtils.getLogger()), nbtTagCompound);

        tileSpawner.c().a(tileSpawner.i(), tileSpawner.aA_(), nbtInput);
        chunk.a(tileSpawner);
    }

    public static Chunk getNmsChunk(org.bukkit.Chunk chunk) {
        // Assumes a CraftChunk; any other org.bukkit.Chunk implementation fails the cast.
        return (Chunk) ((org.bukkit.craftbukkit.v1_21_R5.CraftChunk) chunk).getHandle(net.minecraft.world.level.chunk.status.ChunkStatus.n);
    }

    @Override
    public Sound getBreakSound(Material material) {
        // AIR is answered with null before any lookup; the four sound getters below apply the same
        // guard.
        if (material == Material.AIR) {
            return null;
        }

        // Resolves the NMS block for the material through CraftMagicNumbers and converts the
        // chosen sound with CraftSound.minecraftToBukkit. The five sound getters differ only in
        // the final accessor.
        return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().c());
    }

    @Override
    public Sound getStepSound(Material material) {
        if (material == Material.AIR) {
            return null;
        }

        return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().d());
    }

    @Override
    public Sound getPlaceSound(Material material) {
        if (material == Material.AIR) {
            return null;
        }

        return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().e());
    }

    @Override
    public Sound getHitSound(Material material) {
        if (material == Material.AIR) {
            return null;
        }

        return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().f());
    }

    @Override
    public Sound getFallSound(Material material) {
        if (material == Material.AIR) {
            return null;
        }

        return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().g());
    }

    @Override
    public void updateNeighborShapes(Block block) {
        Chunk chunk = getNmsChunk(block.getChunk());

        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());

        // The centre block's state is read once and passed to every neighbor's update below.
        IBlockData mainBlockIBlockData = chunk.a_(blockPosition);

        // One mutable position is reset per direction rather than allocating a new BlockPosition
        // for each of the six neighbors.
        BlockPosition.MutableBlockPosition mutableBlockPosition = new BlockPosition.MutableBlockPosition();
        GeneratorAccess generatorAccess = chunk.I();

        for (EnumDirection enumdirection : blockUpdateOrder) {
            mutableBlockPosition.a(blockPosition, enumdirection);
            IBlockData nearbyBlockIBlockData = generatorAccess.a_(mutableBlockPosition);
            Material nearbyBlockMaterial = CraftMagicNumbers.getMaterial(nearbyBlockIBlockData.b());
            // Neighbors of these four materials are skipped and keep their current state; every
            // other neighbor is updated.
            if (
                    nearbyBlockMaterial == Material.CHORUS_PLANT
                            || nearbyBlockMaterial == Material.MUSHROOM_STEM
                            || nearbyBlockMaterial == Material.BROWN_MUSHROOM_BLOCK
                            || nearbyBlockMaterial == Material.RED_MUSHROOM_BLOCK
            )
                continue;

            net.minecraft.world.level.block.Block.a(nearbyBlockIBlockData, nearbyBlockIBlockData.a(chunk.r, chunk.r, mutableBlockPosition, enumdirection.g(), blockPosition, mainBlockIBlockData, chunk.r.A), generatorAccess, mutableBlockPosition, 0, 512);
        }
    }

    @Override
    public void refreshBlock(Block block) {
        Chunk chunk = getNmsChunk(block.getChunk());
        // The world handle is used for the write, while the state itself is read from the chunk at
        // the same position.
        GeneratorAccess generatorAccess = ((org.bukkit.craftbukkit.v1_21_R5.CraftChunk) block.getChunk()).getCraftWorld().getHandle();
        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        generatorAccess.a(blockPosition, chunk.a_(blockPosition).b(), 2);
    }

    @Override
    public void setObserverTriggered(Block block, boolean triggered) {
        Chunk chunk = getNmsChunk(block.getChunk());
        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        IBlockData iBlockData = chunk.a_(blockPosition);
        // The property comes from BlockObserver, so this expects an observer at the position; the
        // new state goes straight into the chunk.
        chunk.a(blockPosition, iBlockData.b(BlockObserver.c, triggered), 0);
    }

    @Override
    public boolean spreadFluidsAround(Block block) {
        WorldServer worldServer = ((org.bukkit.craftbukkit.v1_21_R5.CraftWorld) block.getWorld()).getHandle();
        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());

        // Becomes true as soon as one neighbor passes the fluid check, and stays true for the rest
        // of the loop.
        boolean spreadForAtLeastOneDirection = false;
        for (EnumDirection enumdirection : BlockFluids.e) {
            BlockPosition nearbyBlockPos = blockPosition.a(enumdirection);
            Fluid nearbyFluid = worldServer.b_(nearbyBlockPos);
            // Only neighbors whose fluid state fails c() are handed to the world, along with their
            // fluid type and the value that type gives for this world.
            if (!nearbyFluid.c()) {
                FluidType fluidTypeToSpread = nearbyFluid.a();
                worldServer.a(nearbyBlockPos, fluidTypeToSpread, fluidTypeToSpread.a(worldServer));
                spreadForAtLeastOneDirection = true;
            }
        }

        return spreadForAtLeastOneDirection;
    }

    @Override
    public void updateLightBlocks(Block block, int level) {
        WorldServer worldServer = ((org.bukkit.craftbukkit.v1_21_R5.CraftWorld) block.getWorld()).getHandle();
        BlockPosition mainPos = new BlockPosition(block.getX(), block.getY(), block.getZ());
        // A level of zero or below takes the clearing branch. Either branch only changes neighbors
        // matching l() or holding Blocks.iz; all other neighbors are left untouched.
        if (level <= 0) {
            for (EnumDirection enumdirection : lightUpdateOrder) {
                BlockPosition blockPos = mainPos.a(enumdirection);
                IBlockData blockIBlockData = worldServer.a_(blockPos);
                if (blockIBlockData.l() || blockIBlockData.b() == Blocks.iz) {
                    worldServer.a(blockPos, false);
                }
            }
        } else {
            // The level is capped at 15 before being set on the state, e.g. 20 becomes 15 while 7
            // stays 7; one capped state is shared by all six neighbors.
            IBlockData lightBlockIBlock = Blocks.iz.m().b(LightBlock.c, Math.min(level, 15));
            for (EnumDirection enumdirection : lightUpdateOrder) {
                BlockPosition blockPos = mainPos.a(enumdirection);
                IBlockData blockIBlockData = worldServer.a_(blockPos);
                if (blockIBlockData.l() || blockIBlockData.b() == Blocks.iz) {
                    worldServer.a(blockPos, lightBlockIBlock, 2, 0);
                }
            }
        }
    }

    @Override
    public boolean matchesSpawnerData(Block block, NbtPredicate predicate) {
        Location location = block.getLocation();
        WorldServer worldServer = ((org.bukkit.craftbukkit.v1_21_R5.CraftWorld) block.getWorld()).getHandle();

        BlockPosition blockPosition = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        Chunk chunk = getNmsChunk(block.getChunk());
        // A missing tile entity, or one that is not a spawner, becomes null through the pattern
        // match, so a plain block answers false instead of failing a cast.
        TileEntityMobSpawner tileSpawner = chunk.a(blockPosition, Chunk.EnumTileEntityState.a) instanceof TileEntityMobSpawner tile ? tile : null;
        if (tileSpawner == null) {
            return false;
        }

        NBTTagCompound nbtTagCompound = tileSpawner.b(worldServer.K_());

        return nbtMatchesPath(nbtTagCompound, predicate);
    }

    @Override
    public String getBlockKey(@NotNull Block block) {
        // Only Material.AIR takes this shortcut; other air-like materials go through the registry
        // lookup.
        if (block.getType() == Material.AIR) {
            return "minecraft:air";
        }

        Location location = block.getLocation();
        // Assumes a CraftBlock. The NMS block is read at the block's own location and its registry
        // key is returned.
        net.minecraft.world.level.block.Block nmsBlock = ((CraftBlock) block).getHandle().a_(
                new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ())
        ).b();
        return BuiltInRegistries.e.e(nmsBlock).g();
    }

    public static boolean nbtMatchesPath(NBTTagCompound tag, NbtPredicate predicate) {
        NBTTagType<?> rightType;
        // Maps the predicate's value type to the tag type a multi-step path must end in; any type
        // outside these six throws instead of returning false.
        switch (predicate.getValueType()) {
            case String -> rightType = NBTTagString.a;
            case Int -> rightType = NBTTagInt.a;
            case Double -> rightType = NBTTagDouble.b;
            case Float -> rightType = NBTTagFloat.b;
            case Byte -> rightType = NBTTagByte.a;
            case Short -> rightType = NBTTagShort.a;
            default -> throw new RuntimeException("Unknown NBT type: " + predicate.getValueType());
        }
        // An empty paths array fails with ArrayIndexOutOfBoundsException on the first lookup.
        String[] paths = predicate.getPaths();
        Object expectedValue = predicate.getExpectedValue();

        // tag must contain path[0]
        NBTBase baseTag = tag.a(paths[0]);
        if (baseTag == null) {
            return false;
        }

        // Get type
        NBTTagType<?> itemType = baseTag.c();

        // Handle paths with depth > 1 traversing compound; they cannot go on through any other tag
        String targetPath = paths[paths.length - 1];
        // With a single path element and a non-compound tag, the stored tag's own type chooses the
        // getter below; rightType is not consulted.
        if (itemType != NBTTagCompound.b && paths.length > 1) {
            return false;
        }
        if (itemType == NBTTagCompound.b) {
            // Example with paths {"SpawnData","entity","id"} and type String: SpawnData is a
            // compound, so tag becomes it; i=1 descends into entity; "id" must then be a string
            // tag.
            tag = tag.m(paths[0]).get();
            for (int i = 1; i < paths.length - 1; i++) {
                // A missing intermediate compound ends the match as false rather than throwing
                // from get().
                if (tag.m(paths[i]).isEmpty()) {
                    return false;
                }

                tag = tag.m(paths[i]).get();
            }

            NBTBase nbtBase = tag.a(targetPath);
            if (nbtBase == null) return false;
            itemType = nbtBase.c();
            if (itemType != rightType) {
                return false;
            }
        }

        // Values are compared with equals on boxed types, so the expected value must have the same
        // box class: an Integer 5 never equals a Long 5. For Double and Float, NaN equals NaN but
        // 0.0 and -0.0 differ.
        if (itemType == NBTTagString.a) {
            Optional<String> value = tag.i(targetPath);
            return value.map(s -> s.equals(expectedValue)).orElse(false);
        } else if (itemType == NBTTagInt.a) {
            Optional<Integer> value = tag.e(targetPath);
            return value.map(s -> s.equals(expectedValue)).orElse(false);
        } else if (itemType == NBTTagDouble.b) {
            Optional<Double> value = tag.h(targetPath);
            return value.map(s -> s.equals(expectedValue)).orElse(false);
        } else if (itemType == NBTTagFloat.b) {
            Optional<Float> value = tag.g(targetPath);
            return value.map(s -> s.equals(expectedValue)).orElse(false);
        } else if (itemType == NBTTagByte.a) {
            Optional<Byte> value = tag.c(targetPath);
            return value.map(s -> s.equals(expectedValue)).orElse(false);
        } else if (itemType == NBTTagShort.a) {
            Optional<Short> value = tag.d(targetPath);
            return value.map(s -> s.equals(expectedValue)).orElse(false);
        } else {
            return false;
        }
    }

}
