/*
 * Places a spawner block whose spawn data describes an invisible marker armor stand carrying a
 * custom item, and reads block sounds for a material. It also updates or notifies neighbouring
 * blocks, adds light-level states around a position, and tests a spawner's saved data against a
 * path rule. The placement, neighbour, observer and NBT methods reach the server chunk through
 * getNmsChunk. The spawner compound built on a first placement is stored on the placeable model,
 * so later placements of that model skip building it. matchesCompound is static and walks a key
 * path to compare one typed value.
 */
package itemsadder.packet;

import java.util.Iterator;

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
import net.minecraft.resources.MinecraftKey;
import net.minecraft.server.level.WorldServer;
import net.minecraft.sounds.SoundEffect;
import net.minecraft.world.level.GeneratorAccess;
import net.minecraft.world.level.block.BlockFluids;
import net.minecraft.world.level.block.BlockObserver;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.SoundEffectType;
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
import org.bukkit.craftbukkit.v1_21_R4.CraftChunk;
import org.bukkit.craftbukkit.v1_21_R4.CraftSound;
import org.bukkit.craftbukkit.v1_21_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R4.block.CraftBlock;
import org.bukkit.craftbukkit.v1_21_R4.util.CraftMagicNumbers;
import org.jetbrains.annotations.NotNull;

public class SpawnerBlockBehaviorR4 implements BlockBehavior {
    /**
     * Block state for Material.SPAWNER, created once per instance and written into the chunk at
     * each placement.
     */
    IBlockData spawnerState = CraftMagicNumbers.getBlock(Material.SPAWNER).m();
    /**
     * Order in which updateNeighborShapes visits the six neighbours, one visit each per call.
     */
    static final EnumDirection[] UPDATE_ORDER = {EnumDirection.e, EnumDirection.f, EnumDirection.c, EnumDirection.d, EnumDirection.a, EnumDirection.b};
    /**
     * Order in which setLightLevel checks the six neighbours of the block.
     */
    static final EnumDirection[] LIGHT_DIRECTIONS = {EnumDirection.a, EnumDirection.f, EnumDirection.c, EnumDirection.d, EnumDirection.b, EnumDirection.e};

    /**
     * A model without placeable data, or a position where no spawner block entity can be read
     * back, logs an error and returns early. In the second case the spawner state has already been
     * written. Otherwise the spawn data comes from the model when it already holds some, or is
     * built here and stored back on the model.
     */
    @Override
    public void placeSpawnerBlock(Block block, CustomBlockInfo info) {
        if (info.placeableModel == null) {
            PluginLog.error("Failed to place TILE block. Can't load placeable model obj.");
            return;
        }

        Location loc = block.getLocation();
        BlockPosition blockPosition = new BlockPosition(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
        Chunk chunk = getNmsChunk(block.getChunk());
        // The block must be in place before the next line, which reads the block entity back from
        // the same position.
        chunk.a(blockPosition, spawnerState, 0);

        // A null here means no block entity exists at the position after the write above.
        TileEntityMobSpawner mobSpawnerEntity = (TileEntityMobSpawner) chunk.a(blockPosition, Chunk.EnumTileEntityState.a);
        if (mobSpawnerEntity == null) {
            PluginLog.error("Failed to place TILE block, spawner is null: " + LocationFormatter.format(loc));
            return;
        }

        NBTTagCompound mobSpawnerCompound;
        // A compound stored on the model by an earlier call is reused, so the same compound object
        // is passed to every placement of that model.
        if (info.placeableModel.getSpawnerNbt() != null) {
            mobSpawnerCompound = (NBTTagCompound) info.placeableModel.getSpawnerNbt();
        } else {
            mobSpawnerCompound = new NBTTagCompound();
            mobSpawnerCompound.a("RequiredPlayerRange", 0);
            mobSpawnerCompound.a("MaxNearbyEntities", 0);
            mobSpawnerCompound.a("MinSpawnDelay", 1337);
            mobSpawnerCompound.a("SpawnCount", 0);
            NBTTagList armorsNBT = new NBTTagList();
            NBTTagCompound spawnDataHelmetCompound = new NBTTagCompound();
            NBTTagCompound tagCompound = new NBTTagCompound();
            // The item id is "minecraft:" plus the lowercased type name, e.g. DIAMOND_HOE gives
            // minecraft:diamond_hoe. Locale.ROOT keeps the lowercasing independent of the server's
            // default locale.
            spawnDataHelmetCompound.a("id", "minecraft:" + info.getType().toString().toLowerCase(java.util.Locale.ROOT));
            spawnDataHelmetCompound.a("count", (byte) 1);
            NBTTagCompound tag = new NBTTagCompound();
            spawnDataHelmetCompound.a("components", tag);
            tag.a("minecraft:custom_model_data", info.getCustomModelData());
            // The list gets four entries: the same empty compound three times, then the item
            // compound as the last entry.
            armorsNBT.add(tagCompound);
            armorsNBT.add(tagCompound);
            armorsNBT.add(tagCompound);
            armorsNBT.add(spawnDataHelmetCompound);
            NBTTagCompound spawnDataNBT = new NBTTagCompound();
            NBTTagCompound armorStandNBT = new NBTTagCompound();
            // The stand is invisible, has no base plate and is a marker, so the worn item is what
            // is seen.
            armorStandNBT.a("id", "minecraft:armor_stand");
            armorStandNBT.a("Invisible", true);
            armorStandNBT.a("NoBasePlate", true);
            armorStandNBT.a("Marker", true);
            armorStandNBT.a("ArmorItems", armorsNBT);
            spawnDataNBT.a("entity", armorStandNBT);
            mobSpawnerCompound.r("SpawnPotentials");
            mobSpawnerCompound.a("SpawnData", spawnDataNBT);
            // After this store the model returns a non-null compound, so this branch runs once per
            // model, at its first placement.
            info.placeableModel.setSpawnerNbt(mobSpawnerCompound);
        }

        mobSpawnerEntity.c().a(mobSpawnerEntity.i(), mobSpawnerEntity.ax_(), mobSpawnerCompound);
        chunk.a(mobSpawnerEntity);
    }

    /**
     * The cast requires a CraftBukkit chunk; any other Bukkit chunk implementation throws
     * ClassCastException.
     */
    public static Chunk getNmsChunk(org.bukkit.Chunk chunk) {
        return (Chunk) ((CraftChunk) chunk).getHandle(ChunkStatus.n);
    }

    /**
     * Each of the five sound getters has this shape: the material is mapped to its server block,
     * the block's sound group is read, and one entry of it is converted to a Bukkit Sound. They
     * differ only in which entry of the group is taken.
     */
    @Override
    public Sound getBreakSound(Material material) {
        // Air returns null before any lookup, so callers of each sound getter must handle null.
        if (material == Material.AIR) return null;
        net.minecraft.world.level.block.Block block = CraftMagicNumbers.getBlock(material);
        IBlockData blockData = block.m();
        SoundEffectType soundType = blockData.A();
        SoundEffect sound = soundType.c();
        return CraftSound.minecraftToBukkit(sound);
    }

    @Override
    public Sound getStepSound(Material material) {
        if (material == Material.AIR) return null;
        net.minecraft.world.level.block.Block block = CraftMagicNumbers.getBlock(material);
        IBlockData blockData = block.m();
        SoundEffectType soundType = blockData.A();
        SoundEffect sound = soundType.d();
        return CraftSound.minecraftToBukkit(sound);
    }

    @Override
    public Sound getPlaceSound(Material material) {
        if (material == Material.AIR) return null;
        net.minecraft.world.level.block.Block block = CraftMagicNumbers.getBlock(material);
        IBlockData blockData = block.m();
        SoundEffectType soundType = blockData.A();
        SoundEffect sound = soundType.e();
        return CraftSound.minecraftToBukkit(sound);
    }

    @Override
    public Sound getHitSound(Material material) {
        if (material == Material.AIR) return null;
        net.minecraft.world.level.block.Block block = CraftMagicNumbers.getBlock(material);
        IBlockData blockData = block.m();
        SoundEffectType soundType = blockData.A();
        SoundEffect sound = soundType.f();
        return CraftSound.minecraftToBukkit(sound);
    }

    /**
     * Same path as getBreakSound, reading a different entry of the sound group.
     */
    @Override
    public Sound getFallSound(Material material) {
        if (material == Material.AIR) return null;
        net.minecraft.world.level.block.Block block = CraftMagicNumbers.getBlock(material);
        IBlockData blockData = block.m();
        SoundEffectType soundType = blockData.A();
        SoundEffect sound = soundType.g();
        return CraftSound.minecraftToBukkit(sound);
    }

    /**
     * Reads the centre state once, then for each direction in UPDATE_ORDER reads the neighbour
     * state and, unless the neighbour is one of the four excluded materials, passes neighbour
     * state, centre state and direction to the static Block call below through the chunk's level
     * access.
     */
    @Override
    public void updateNeighborShapes(Block block) {
        Chunk chunk = getNmsChunk(block.getChunk());
        BlockPosition pos = new BlockPosition(block.getX(), block.getY(), block.getZ());
        IBlockData iBlockData = chunk.a_(pos);
        // One mutable position is reused across the loop and re-pointed at the next neighbour
        // before each read.
        BlockPosition.MutableBlockPosition mutableBlockPos = new BlockPosition.MutableBlockPosition();
        GeneratorAccess access = chunk.H();
        for (EnumDirection enumDirection : UPDATE_ORDER) {
            mutableBlockPos.a(pos, enumDirection);
            IBlockData targetState = access.a_(mutableBlockPos);
            Material enumMaterial = CraftMagicNumbers.getMaterial(targetState.b());
            // Chorus plants and mushroom blocks keep their current shape
            if (enumMaterial != Material.CHORUS_PLANT && enumMaterial != Material.MUSHROOM_STEM && enumMaterial != Material.BROWN_MUSHROOM_BLOCK && enumMaterial != Material.RED_MUSHROOM_BLOCK) {
                net.minecraft.world.level.block.Block.a(targetState, targetState.a(chunk.r, chunk.r, mutableBlockPos, enumDirection.g(), pos, iBlockData, chunk.r.A), access, mutableBlockPos, 0, 512);
            }
        }
    }

    /**
     * Reads the state from the chunk but sends the notification through the world handle, passing
     * that state's block and a fixed flag of 2.
     */
    @Override
    public void notifyNeighbors(Block block) {
        Chunk chunk = getNmsChunk(block.getChunk());
        // The world handle is reached through the CraftChunk cast, so this needs a CraftBukkit
        // chunk, as getNmsChunk does.
        GeneratorAccess levelAccessor = ((CraftChunk) block.getChunk()).getCraftWorld().getHandle();
        BlockPosition pos = new BlockPosition(block.getX(), block.getY(), block.getZ());
        IBlockData iBlockData = chunk.a_(pos);
        levelAccessor.a(pos, iBlockData.b(), 2);
    }

    /**
     * Takes the current state at the block, sets the BlockObserver property c on it to the given
     * value and writes the result back into the chunk. The state at the position must carry that
     * property.
     */
    @Override
    public void setObserverPowered(Block block, boolean powered) {
        Chunk chunk = getNmsChunk(block.getChunk());
        BlockPosition pos = new BlockPosition(block.getX(), block.getY(), block.getZ());
        IBlockData iBlockData = chunk.a_(pos);
        chunk.a(pos, iBlockData.b(BlockObserver.c, powered), 0);
    }

    /**
     * Walks the directions from BlockFluids.e and reads the fluid at each neighbour. When the
     * check on that fluid fails, it passes the neighbour position, the fluid's type and a value
     * taken from that type to the world.
     */
    @Override
    public boolean spreadFluids(Block block) {
        // Set when any neighbour qualifies and never reset, so the result is true for one or more
        // such neighbours and false for none.
        boolean updated = false;
        WorldServer level = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition pos = new BlockPosition(block.getX(), block.getY(), block.getZ());
        for (Iterator<EnumDirection> it = BlockFluids.e.iterator(); it.hasNext(); ) {
            EnumDirection enumDirection = it.next();
            BlockPosition pos1 = pos.a(enumDirection);
            Fluid fluid = level.b_(pos1);
            if (!fluid.c()) {
                FluidType fluidType = fluid.a();
                level.a(pos1, fluidType, fluidType.a(level));
                updated = true;
            }
        }
        return updated;
    }

    /**
     * Changes only the six neighbours from LIGHT_DIRECTIONS, never the block itself. A neighbour
     * qualifies when its state passes the l() check or its block is Blocks.iz, so a neighbour
     * given a Blocks.iz state by an earlier call qualifies again.
     */
    @Override
    public void setLightLevel(Block block, int lightLevel) {
        WorldServer level = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition pos = new BlockPosition(block.getX(), block.getY(), block.getZ());
        // Zero and negative levels take this branch. Only neighbours passing the same check as the
        // other branch are touched.
        if (lightLevel <= 0) {
            for (EnumDirection enumDirection : LIGHT_DIRECTIONS) {
                BlockPosition offset = pos.a(enumDirection);
                IBlockData offsetState = level.a_(offset);
                if (offsetState.l() || offsetState.b() == Blocks.iz) {
                    level.a(offset, false);
                }
            }
        } else {
            // Levels are capped at 15. For example, 20 becomes 15 and 7 stays 7. One state is
            // built and reused for all six neighbours.
            IBlockData lightBlockState = Blocks.iz.m().b(LightBlock.c, Math.min(lightLevel, 15));
            for (EnumDirection enumDirection : LIGHT_DIRECTIONS) {
                BlockPosition offset = pos.a(enumDirection);
                IBlockData offsetState = level.a_(offset);
                if (offsetState.l() || offsetState.b() == Blocks.iz) {
                    // Writes the one shared state with fixed arguments 2 and 0 to each qualifying
                    // neighbour.
                    level.a(offset, lightBlockState, 2, 0);
                }
            }
        }
    }

    /**
     * Returns false when no spawner block entity is at the block. Otherwise it saves the entity's
     * data to a compound, using a value from the world, and tests that compound with
     * matchesCompound. Exceptions thrown there, such as an unknown value type, reach the caller.
     */
    @Override
    public boolean matchesNbt(Block block, NbtMatchRule nbtMatchRule) {
        Location loc = block.getLocation();
        WorldServer level = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition pos = new BlockPosition(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
        Chunk chunk = getNmsChunk(block.getChunk());
        // The pattern match yields null for a block entity of any other type as well as for a
        // missing one.
        TileEntityMobSpawner entity = chunk.a(pos, Chunk.EnumTileEntityState.a) instanceof TileEntityMobSpawner tile ? tile : null;
        if (entity == null) return false;
        NBTTagCompound tag = entity.b(level.J_());
        return matchesCompound(tag, nbtMatchRule);
    }

    @Override
    public String getBlockKey(@NotNull Block block) {
        // Air returns minecraft:air without going through the server block.
        if (block.getType() == Material.AIR) return "minecraft:air";
        Location location = block.getLocation();

        // Goes through the CraftBlock handle, so the Block must be a CraftBlock or the cast
        // throws.
        net.minecraft.world.level.block.Block nmsBlock = ((CraftBlock) block).getHandle().a_(new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ())).b();

        MinecraftKey key = BuiltInRegistries.e.e(nmsBlock);

        return key.g();
    }

    /**
     * Chooses the expected tag type from the rule's value type, then reads the first path key from
     * the source. A one-key path compares that top-level value directly. A longer path must start
     * with a compound, and its last tag must have the expected type. Values are compared with
     * equals, so the rule value must be the matching boxed type, e.g. Integer 5 for Int; a Long 5
     * never matches.
     */
    public static boolean matchesCompound(NBTTagCompound sourceNbt, NbtMatchRule rule) {
        NBTTagType dataType;
        NbtValueType type = rule.getValueType();
        switch (type) {
            case String:
                dataType = NBTTagString.a;
                break;
            case Int:
                dataType = NBTTagInt.a;
                break;
            case Double:
                dataType = NBTTagDouble.b;
                break;
            case Float:
                dataType = NBTTagFloat.b;
                break;
            case Byte:
                dataType = NBTTagByte.a;
                break;
            case Short:
                dataType = NBTTagShort.a;
                break;
            default:
                // A value type outside the six handled cases throws here, before the source
                // compound is read.
                throw new RuntimeException("Unknown NBT type: " + type);
        }

        String[] keys = rule.getPath();
        Object value = rule.getValue();
        // The path needs at least one key; an empty path throws ArrayIndexOutOfBoundsException.
        NBTBase firstTag = sourceNbt.a(keys[0]);
        if (firstTag == null) {
            return false;
        }

        // For a one-key path this stored type picks the comparison below, whatever the rule's
        // type. A stored string against an Integer rule value then ends in equals between
        // different classes, which gives false.
        NBTTagType<?> valueType = firstTag.c();

        String lastKey = keys[keys.length - 1];
        NBTTagCompound currentTag = sourceNbt;
        // When the first tag is a compound, the walk descends through every key except the last.
        // For example, path a.b.c enters a, then b, then reads c. A missing or non-compound middle
        // key returns false, and so does a longer path whose first tag is no compound.
        if (valueType != NBTTagCompound.b && keys.length > 1) {
            return false;
        }
        if (valueType == NBTTagCompound.b) {
            // Navegar a través de todas las claves en secuencia
            currentTag = (NBTTagCompound) currentTag.m(keys[0]).get();
            // The loop covers keys 1 to length-2, because key 0 was entered above and the last key
            // is read after the loop. For a two-key path a.b the body does not run.
            for (int i = 1; i < keys.length - 1; i++) {
                if (currentTag.m(keys[i]).isEmpty()) {
                    return false;
                }

                currentTag = (NBTTagCompound) currentTag.m(keys[i]).get();
            }

            // Verificar la última clave
            NBTBase lastTag = currentTag.a(lastKey);
            if (lastTag == null) return false;

            // The leaf's type replaces the first tag's type, so the comparison below picks its
            // branch from the last key's tag.
            valueType = lastTag.c();
            if (valueType != dataType) return false;

        }

        // Each branch reads the last key from currentTag as an Optional of its own kind; an absent
        // value maps to false.
        if (valueType == NBTTagString.a) {
            return currentTag.i(lastKey).map(val -> val.equals(value)).orElse(false);
        } else if (valueType == NBTTagInt.a) {
            return currentTag.e(lastKey).map(val -> val.equals(value)).orElse(false);
        } else if (valueType == NBTTagDouble.b) {
            return currentTag.h(lastKey).map(val -> val.equals(value)).orElse(false);
        } else if (valueType == NBTTagFloat.b) {
            return currentTag.g(lastKey).map(val -> val.equals(value)).orElse(false);
        } else if (valueType == NBTTagByte.a) {
            return currentTag.c(lastKey).map(val -> val.equals(value)).orElse(false);
        } else if (valueType == NBTTagShort.a) {
            return currentTag.d(lastKey).map(val -> val.equals(value)).orElse(false);
        }
        // Reached when the stored tag matches none of the six types, e.g. a list at a one-key
        // path.
        return false;
    }
}
