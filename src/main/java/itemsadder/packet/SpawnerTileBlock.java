/*
 * Places a custom block as a mob spawner whose tile data displays the block's model, and
 * implements the other BlockBehavior hooks on the server's internal world and chunk objects. On
 * the first placement for a model that has no tile data, placeBlock builds a default spawner
 * compound and stores it on the model, so later placements reuse it. The sound getters read a
 * vanilla block's sound type, and the remaining methods update neighbour shapes, refresh a block,
 * set observer power, act on fluids and light in adjacent cells, resolve registry keys and test
 * spawner NBT against a match rule. The one piece of instance state is spawnerState; the two
 * direction tables are static, and getNmsChunk is the shared route from a Bukkit chunk to its
 * internal chunk.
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
import org.bukkit.craftbukkit.v1_20_R4.CraftChunk;
import org.bukkit.craftbukkit.v1_20_R4.CraftSound;
import org.bukkit.craftbukkit.v1_20_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R4.block.CraftBlock;
import org.bukkit.craftbukkit.v1_20_R4.util.CraftMagicNumbers;
import org.jetbrains.annotations.NotNull;

public class SpawnerTileBlock implements BlockBehavior {
    /**
     * Resolved once per instance from Material.SPAWNER, and written into the chunk by every
     * placeBlock call.
     */
    IBlockData spawnerState = CraftMagicNumbers.getBlock(Material.SPAWNER).o();

    /**
     * Both tables list the same six EnumDirection constants in different orders. Each loop visits
     * its neighbours in the order of its table.
     */
    static final EnumDirection[] neighborDirections = new EnumDirection[]{
            EnumDirection.e,
            EnumDirection.f,
            EnumDirection.c,
            EnumDirection.d,
            EnumDirection.a,
            EnumDirection.b
    };
    static final EnumDirection[] lightDirections = new EnumDirection[]{
            EnumDirection.a,
            EnumDirection.f,
            EnumDirection.c,
            EnumDirection.d,
            EnumDirection.b,
            EnumDirection.e
    };

    /**
     * Requires a model. With no model it logs and leaves the world untouched. Otherwise the
     * spawner block state is written first, and the tile data is applied only if a spawner object
     * is then found at the position.
     */
    @Override
    public void placeBlock(Block bukkitBlock, CustomBlockInfo customBlockInfo) {
        if (customBlockInfo.model == null) {
            PluginLog.error("Failed to place TILE block. Can't load placeable model obj.");
            return;
        }
        Location location = bukkitBlock.getLocation();
        BlockPosition blockPos = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        Chunk nmsChunk = getNmsChunk(bukkitBlock.getChunk());
        nmsChunk.setBlockState(blockPos, this.spawnerState, false, false);
        // The object found at this position after the state is written is cast to a spawner. A
        // null result is handled just below.
        TileEntityMobSpawner spawner = (TileEntityMobSpawner) nmsChunk.a(blockPos, Chunk.EnumTileEntityState.a);
        if (spawner == null) {
            PluginLog.error("Failed to place TILE block, spawner is null: " + LocationFormatter.format(location));
            return;
        }
        NBTTagCompound tag;
        // Any existing tile data must be an NBTTagCompound because of this cast. That includes the
        // compound an earlier call stored on the model.
        if (customBlockInfo.model.getTileData() != null) {
            tag = (NBTTagCompound) customBlockInfo.model.getTileData();
        } else {
            // Spawner that never spawns and only shows an invisible armor stand wearing the item on its head
            tag = new NBTTagCompound();
            tag.a("RequiredPlayerRange", 0);
            tag.a("MaxNearbyEntities", 0);
            tag.a("MinSpawnDelay", 1337);
            tag.a("SpawnCount", 0);

            NBTTagList armorItems = new NBTTagList();
            NBTTagCompound emptyItem = new NBTTagCompound();
            NBTTagCompound itemData = new NBTTagCompound();
            // Locale.ROOT keeps the lowercase form the same under every default locale. For
            // example, a type whose string is PAPER gives minecraft:paper.
            itemData.a("id", "minecraft:" + customBlockInfo.getType().toString().toLowerCase(java.util.Locale.ROOT));
            itemData.a("Count", (byte) 1);
            NBTTagCompound cmTag = new NBTTagCompound();
            cmTag.a("CustomModelData", customBlockInfo.getCustomModelData());
            itemData.a("tag", cmTag);
            // The list holds four entries: three empty compounds, then the item. This puts the
            // item in the fourth slot, which the comment above describes as the head.
            armorItems.add(emptyItem);
            armorItems.add(emptyItem);
            armorItems.add(emptyItem);
            armorItems.add(itemData);

            NBTTagCompound spawnData = new NBTTagCompound();
            NBTTagCompound entity = new NBTTagCompound();
            entity.a("id", "minecraft:armor_stand");
            entity.a("Invisible", true);
            entity.a("NoBasePlate", true);
            entity.a("Marker", true);
            entity.a("ArmorItems", armorItems);
            spawnData.a("entity", entity);

            tag.r("SpawnPotentials");
            tag.a("SpawnData", spawnData);

            // Storing the built compound on the model means the next placement with this model
            // takes the branch above and skips this construction.
            customBlockInfo.model.setTileData(tag);
        }

        // Whichever branch produced the tag, it is handed to the spawner here, together with two
        // values read from the spawner itself.
        spawner.c().a(spawner.i(), spawner.ay_(), tag);

        nmsChunk.a(spawner);
    }

    /**
     * The chunk must be a CraftChunk, or the cast fails with ClassCastException. The handle is
     * requested at ChunkStatus.n and cast to Chunk.
     */
    public static Chunk getNmsChunk(org.bukkit.Chunk chunk) {
        return (Chunk) ((CraftChunk) chunk).getHandle(ChunkStatus.n);
    }

    /**
     * Returns null for AIR, so callers must handle a null Sound. Each of the five sound getters
     * follows this pattern: it takes the vanilla block for the material, reads its sound type and
     * converts one of that type's sounds to a Bukkit Sound.
     */
    @Override
    public Sound getBreakSound(Material material) {
        if (material == Material.AIR) return null;
        IBlockData nmsBlockData = CraftMagicNumbers.getBlock(material).o();
        SoundEffectType soundEffect = nmsBlockData.w();
        SoundEffect breakSound = soundEffect.c();
        return CraftSound.minecraftToBukkit(breakSound);
    }

    /**
     * Same steps as getBreakSound. Only the accessor called on the sound type differs (d() here).
     */
    @Override
    public Sound getStepSound(Material material) {
        if (material == Material.AIR) return null;
        IBlockData nmsBlockData = CraftMagicNumbers.getBlock(material).o();
        SoundEffectType soundEffect = nmsBlockData.w();
        SoundEffect walkingSound = soundEffect.d();
        return CraftSound.minecraftToBukkit(walkingSound);
    }

    /**
     * Same steps as the other sound getters, using accessor e().
     */
    @Override
    public Sound getPlaceSound(Material material) {
        if (material == Material.AIR) return null;
        IBlockData nmsBlockData = CraftMagicNumbers.getBlock(material).o();
        SoundEffectType soundEffect = nmsBlockData.w();
        SoundEffect placeSound = soundEffect.e();
        return CraftSound.minecraftToBukkit(placeSound);
    }

    /**
     * Same steps as the other sound getters, using accessor f().
     */
    @Override
    public Sound getHitSound(Material material) {
        if (material == Material.AIR) return null;
        IBlockData nmsBlockData = CraftMagicNumbers.getBlock(material).o();
        SoundEffectType soundEffect = nmsBlockData.w();
        SoundEffect hitSound = soundEffect.f();
        return CraftSound.minecraftToBukkit(hitSound);
    }

    /**
     * Same steps as the other sound getters, using accessor g().
     */
    @Override
    public Sound getFallSound(Material material) {
        if (material == Material.AIR) return null;
        IBlockData nmsBlockData = CraftMagicNumbers.getBlock(material).o();
        SoundEffectType soundEffect = nmsBlockData.w();
        SoundEffect fallSound = soundEffect.g();
        return CraftSound.minecraftToBukkit(fallSound);
    }

    /**
     * The block's current state is read once and passed to each of the six neighbours in
     * neighborDirections order.
     */
    @Override
    public void updateNeighbourShapes(org.bukkit.block.Block block) {
        Chunk nmsChunk = getNmsChunk(block.getChunk());
        BlockPosition blockPos = new BlockPosition(block.getX(), block.getY(), block.getZ());
        IBlockData currentBlockState = nmsChunk.a_(blockPos);
        // A single mutable position is moved to each neighbour in turn instead of allocating six
        // positions.
        BlockPosition.MutableBlockPosition cursor = new BlockPosition.MutableBlockPosition();
        GeneratorAccess levelAccessor = nmsChunk.F();
        for (EnumDirection direction : neighborDirections) {
            cursor.a(blockPos, direction);
            IBlockData iBlockData = levelAccessor.a_(cursor);
            Material type = CraftMagicNumbers.getMaterial(iBlockData.b());
            // These blocks encode custom block states in their shape, so they are left untouched
            if (type == Material.CHORUS_PLANT || type == Material.MUSHROOM_STEM || type == Material.BROWN_MUSHROOM_BLOCK || type == Material.RED_MUSHROOM_BLOCK)
                continue;
            // For each neighbour that is not skipped, a new state is computed from the neighbour,
            // direction.g(), this block's state and both positions. Old and new states then go to
            // the static Block.a with flags 0 and 512.
            IBlockData newBlockData = iBlockData.a(direction.g(), currentBlockState, levelAccessor, cursor, blockPos);
            net.minecraft.world.level.block.Block.a(iBlockData, newBlockData, levelAccessor, cursor, 0, 512);
        }

    }

    @Override
    public void refreshBlock(org.bukkit.block.Block block) {
        Chunk nmsChunk = getNmsChunk(block.getChunk());
        // The state is read from the chunk, but the call is made on the world handle reached
        // through the CraftChunk. Both the Bukkit chunk and its world must be CraftBukkit types.
        GeneratorAccess levelAccessor = ((CraftChunk) block.getChunk()).getCraftWorld().getHandle();
        BlockPosition blockPos = new BlockPosition(block.getX(), block.getY(), block.getZ());
        levelAccessor.a(blockPos, nmsChunk.a_(blockPos).b(), 2);
    }

    @Override
    public void setObserverPowered(org.bukkit.block.Block block, boolean powered) {
        Chunk nmsChunk = getNmsChunk(block.getChunk());
        BlockPosition blockPos = new BlockPosition(block.getX(), block.getY(), block.getZ());
        // Reads the current state, sets the BlockObserver.c property to the requested value and
        // writes the result back at the same position.
        nmsChunk.a(blockPos, nmsChunk.a_(blockPos).a(BlockObserver.c, powered), false);
    }

    /**
     * Visits every direction in BlockFluids.e around the block. The block itself is not changed.
     */
    @Override
    public boolean spreadFluids(org.bukkit.block.Block block) {
        WorldServer level = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition blockPos = new BlockPosition(block.getX(), block.getY(), block.getZ());
        boolean anyFluids = false;
        for (EnumDirection enumDirection : BlockFluids.e) {
            BlockPosition neighborPos = blockPos.a(enumDirection);
            Fluid fluidState = level.b_(neighborPos);
            // Neighbours whose fluid state passes the c() check are skipped. Only the others reach
            // level.a together with their fluid type and the value fluidType.a(level).
            if (fluidState.c()) continue;
            FluidType fluidType = fluidState.a();
            level.a(neighborPos, fluidType, fluidType.a(level));
            anyFluids = true;
        }
        // True when at least one neighbour got past the check. The loop still visits every
        // direction rather than stopping at the first.
        return anyFluids;
    }

    /**
     * Only neighbours whose state passes i(), or whose block is already Blocks.hX, are touched.
     * Other cells and the block itself are left alone.
     */
    @Override
    public void setLightLevel(org.bukkit.block.Block block, int lightLevel) {
        WorldServer level = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition blockPos = new BlockPosition(block.getX(), block.getY(), block.getZ());

        // Zero and negative levels both take this branch, which calls level.a(pos, false) on each
        // qualifying neighbour.
        if (lightLevel <= 0) {
            for (EnumDirection direction : lightDirections) {
                BlockPosition neighborPos = blockPos.a(direction);
                IBlockData neighborState = level.a_(neighborPos);
                if (neighborState.i() || neighborState.b() == Blocks.hX) {
                    level.a(neighborPos, false);
                }
            }
        } else {
            // The level is capped at 15, so 20 becomes 15 while 7 stays 7. The state is built once
            // and written unchanged to each qualifying neighbour.
            IBlockData lightBlockState = Blocks.hX.o().a(LightBlock.c, Math.min(lightLevel, 15));
            for (EnumDirection direction : lightDirections) {
                BlockPosition neighborPos = blockPos.a(direction);
                IBlockData neighborState = level.a_(neighborPos);
                if (neighborState.i() || neighborState.b() == Blocks.hX) {
                    level.a(neighborPos, lightBlockState, 2, 0);
                }
            }
        }
    }

    @Override
    public boolean matchesSpawnerData(Block block, NbtMatchRule nbtToCompare) {
        Location location = block.getLocation();
        WorldServer level = ((CraftWorld) block.getWorld()).getHandle();
        BlockPosition blockPos = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        Chunk nmsChunk = getNmsChunk(block.getChunk());
        // The pattern-matching instanceof yields null for a missing tile and for any tile that is
        // not a spawner, so no cast exception is possible here.
        TileEntityMobSpawner spawner = nmsChunk.a(blockPos, Chunk.EnumTileEntityState.a) instanceof TileEntityMobSpawner tile ? tile : null;
        // No spawner tile entity at the position means there is no spawner data to compare, so
        // the rule cannot match.
        if (spawner == null) return false;

        // The spawner's data is produced with a value taken from the world and then tested against
        // the rule by compoundMatches.
        NBTTagCompound compound = spawner.b(level.H_());

        return compoundMatches(compound, nbtToCompare);
    }

    @Override
    public String getBlockKey(@NotNull Block block) {
        // Only Material.AIR takes this shortcut. Every other type is resolved through the
        // CraftBlock handle, so the block must be a CraftBlock.
        if (block.getType() == Material.AIR) return "minecraft:air";
        Location location = block.getLocation();
        net.minecraft.world.level.block.Block nmsBlock = ((CraftBlock) block).getHandle().a_(new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ())).b();
        // The key string comes from the built-in registry entry for the block found at the
        // position.
        return BuiltInRegistries.e.e(nmsBlock).g();
    }

    /**
     * The rule's path must hold at least one key, because keys[0] is read without a length check.
     * Each rule type maps to one tag type, and any other type throws RuntimeException.
     */
    public static boolean compoundMatches(NBTTagCompound nbtCompound, NbtMatchRule matchRule) {
        NbtValueType ruleType = matchRule.getType();
        NBTTagType<?> valueType;
        switch (ruleType) {
            case String ->
                    valueType = NBTTagString.a;
            case Int ->
                    valueType = NBTTagInt.a;
            case Double ->
                    valueType = NBTTagDouble.b;
            case Float ->
                    valueType = NBTTagFloat.b;
            case Byte ->
                    valueType = NBTTagByte.a;
            case Short ->
                    valueType = NBTTagShort.a;
            default ->
                    throw new RuntimeException("Unknown NBT type: " + ruleType);
        }


        String[] keys = matchRule.getPath();
        Object value = matchRule.getValue();

        // A missing first key ends the match as false before any type comparison.
        NBTBase firstTag = nbtCompound.c(keys[0]);
        if (firstTag == null) return false;
        NBTTagType<?> type = firstTag.c();
        NBTTagCompound compound = nbtCompound;
        // Nested path. For example ["SpawnData", "entity", "id"] with a String rule descends into
        // SpawnData, then entity, and requires id to be a string tag. It cannot go on through a
        // tag that is not a compound.
        if (type != NBTTagCompound.b && keys.length > 1) return false;
        // Each intermediate key must pass the e() check on the current compound, or the match
        // fails. The last key is read from the innermost compound and must have exactly the rule's
        // tag type.
        if (type == NBTTagCompound.b) {

            compound = nbtCompound.p(keys[0]);
            for (int i = 1; i < keys.length - 1; i++) {
                if (compound.e(keys[i])) {
                    compound = compound.p(keys[i]);
                } else {
                    return false;
                }
            }
            NBTBase lastBase = compound.c(keys[keys.length - 1]);
            if (lastBase == null) return false;
            type = lastBase.c();
            if (type != valueType) return false;
        }

        // With a one-key path naming a non-compound tag, the branch above is skipped. For example,
        // ["SpawnCount"] holding an int tag is read directly from the top-level compound and
        // compared here.
        if (type == NBTTagString.a) {
            return compound.l(keys[keys.length - 1]).equals(value);
        } else if (type == NBTTagInt.a) {
            // Comparison uses Objects.equals, so the rule value must equal the value read under
            // Java equals. An Integer value compared with a Long value, for example, does not
            // match.
            return Objects.equals(compound.h(keys[keys.length - 1]), value);
        } else if (type == NBTTagDouble.b) {
            return Objects.equals(compound.k(keys[keys.length - 1]), value);
        } else if (type == NBTTagFloat.b) {
            return Objects.equals(compound.j(keys[keys.length - 1]), value);
        } else if (type == NBTTagByte.a) {
            return Objects.equals(compound.f(keys[keys.length - 1]), value);
        } else if (type == NBTTagShort.a) {
            return Objects.equals(compound.g(keys[keys.length - 1]), value);
        } else {
            // A tag of any type other than the six listed never matches.
            return false;
        }
    }
}
