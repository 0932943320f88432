/*
 * Places a custom block as a spawner, applies spawner data to it, and handles block sounds,
 * neighbour shape updates, observer power, fluid re-spreading, light blocks around a block, block
 * keys, and NBT matching on spawners. Each method turns the Bukkit block, chunk or world into its
 * server-side handle, through toNmsChunk or a CraftWorld or CraftBlock cast, and builds a
 * BlockPosition from the block's coordinates. The only shared state is spawnerState and the two
 * direction arrays. When place builds spawner data, it stores that data on the item metadata, and
 * later placements that share the same metadata reuse it. matches hands the spawner's data to
 * matchesNbt, which walks a key path through nested compounds.
 */
package itemsadder.packet;

import java.util.Iterator;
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
import net.minecraft.world.level.chunk.Chunk.EnumTileEntityState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidType;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_21_R1.CraftChunk;
import org.bukkit.craftbukkit.v1_21_R1.CraftSound;
import org.bukkit.craftbukkit.v1_21_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_21_R1.util.CraftMagicNumbers;
import org.jetbrains.annotations.NotNull;

public class SpawnerBlockBehavior implements BlockBehavior {
   /**
    * Resolved once per instance from Material.SPAWNER and reused by every call to place.
    */
   IBlockData spawnerState = CraftMagicNumbers.getBlock(Material.SPAWNER).o();
   /**
    * The six directions that updateShapes visits, each listed once; this order decides which
    * neighbour is handled first.
    */
   static final EnumDirection[] NEIGHBOR_ORDER = new EnumDirection[]{EnumDirection.e, EnumDirection.f, EnumDirection.c, EnumDirection.d, EnumDirection.a, EnumDirection.b};
   /**
    * The same six directions in another order, used by setLightLevel both when it places light and
    * when it clears it.
    */
   static final EnumDirection[] LIGHT_ORDER = new EnumDirection[]{EnumDirection.a, EnumDirection.f, EnumDirection.c, EnumDirection.d, EnumDirection.b, EnumDirection.e};

   @Override
   public void place(Block block, CustomBlockInfo custom) {
      // Without a tile model nothing is written, and only an error is logged.
      ItemMetadata itemMetadata = custom.tileModel;
      if (itemMetadata == null) {
         PluginLog.error("Failed to place TILE block. Can't load placeable model obj.");
      } else {
         Location location = block.getLocation();
         BlockPosition pos = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
         Chunk nmsChunk = toNmsChunk(block.getChunk());
         // The spawner state is written before the block entity is read at pos, so that the lookup
         // below finds the spawner's block entity.
         nmsChunk.setBlockState(pos, this.spawnerState, false, false);
         TileEntityMobSpawner spawner = (TileEntityMobSpawner)nmsChunk.a(pos, EnumTileEntityState.a);
         // When this branch is taken, the spawner block set above stays in the chunk with no data
         // applied.
         if (spawner == null) {
            PluginLog.error("Failed to place TILE block, spawner is null: " + LocationFormatter.format(location));
         } else {
            NBTTagList armorContainer;
            NBTTagCompound tag;
            // Cached data is reused, so the compound below is built only on the first placement
            // for a given metadata object.
            if (itemMetadata.getTileData() != null) {
               tag = (NBTTagCompound)itemMetadata.getTileData();
            } else {
               // Spawner that never spawns, showing an invisible marker armor stand wearing the custom item on its head
               tag = new NBTTagCompound();
               tag.a("RequiredPlayerRange", 0);
               tag.a("MaxNearbyEntities", 0);
               tag.a("MinSpawnDelay", 1337);
               tag.a("SpawnCount", 0);
               armorContainer = new NBTTagList();
               NBTTagCompound emptyItem = new NBTTagCompound();
               NBTTagCompound spawnedSaveTag = new NBTTagCompound();
               // The item id is the lowercased type name under the Locale.ROOT rule, so a type
               // whose string form is PAPER gives "minecraft:paper" whatever the default locale
               // is.
               spawnedSaveTag.a("id", "minecraft:" + custom.getType().toString().toLowerCase(java.util.Locale.ROOT));
               spawnedSaveTag.a("count", (byte)1);
               NBTTagCompound displayTag = new NBTTagCompound();
               spawnedSaveTag.a("components", displayTag);
               // The custom model data goes into the components compound that has just been
               // attached to the item compound.
               displayTag.a("minecraft:custom_model_data", custom.getCustomModelData());
               // The custom item is the fourth entry, after three empty compounds. The same empty
               // compound object is added all three times.
               armorContainer.add(emptyItem);
               armorContainer.add(emptyItem);
               armorContainer.add(emptyItem);
               armorContainer.add(spawnedSaveTag);
               NBTTagCompound spawnData = new NBTTagCompound();
               NBTTagCompound spawnDataEntity = new NBTTagCompound();
               spawnDataEntity.a("id", "minecraft:armor_stand");
               spawnDataEntity.a("Invisible", true);
               spawnDataEntity.a("NoBasePlate", true);
               spawnDataEntity.a("Marker", true);
               spawnDataEntity.a("ArmorItems", armorContainer);
               spawnData.a("entity", spawnDataEntity);
               tag.r("SpawnPotentials");
               tag.a("SpawnData", spawnData);
               // The data is stored on the metadata so that the next placement takes the branch
               // above.
               itemMetadata.setTileData(tag);
            }

            // Both branches arrive here with tag set, so cached data and newly built data are
            // applied in the same way.
            spawner.c().a(spawner.i(), spawner.aD_(), tag);
            nmsChunk.a(spawner);
         }
      }
   }

   /**
    * The cast means that only CraftChunk instances are accepted; any other Chunk implementation
    * throws a ClassCastException.
    */
   public static Chunk toNmsChunk(org.bukkit.Chunk chunk) {
      return (Chunk)((CraftChunk)chunk).getHandle(ChunkStatus.n);
   }

   @Override
   public Sound getBreakSound(Material material) {
      // AIR gives null, so callers must handle a missing sound. The five sound getters differ only
      // in which sound entry of the material's block they read before converting it to a Bukkit
      // Sound.
      return material == Material.AIR ? null : CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).o().w().c());
   }

   @Override
   public Sound getStepSound(Material material) {
      return material == Material.AIR ? null : CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).o().w().d());
   }

   @Override
   public Sound getPlaceSound(Material material) {
      return material == Material.AIR ? null : CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).o().w().e());
   }

   @Override
   public Sound getHitSound(Material material) {
      return material == Material.AIR ? null : CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).o().w().f());
   }

   @Override
   public Sound getFallSound(Material material) {
      return material == Material.AIR ? null : CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).o().w().g());
   }

   @Override
   public void updateShapes(Block block) {
      Chunk chunk = toNmsChunk(block.getChunk());
      BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
      IBlockData state = chunk.a_(position);
      BlockPosition.MutableBlockPosition mutableposition = new BlockPosition.MutableBlockPosition();
      GeneratorAccess access = chunk.F();
      EnumDirection[] directions = NEIGHBOR_ORDER;
      int count = directions.length;

      // Each neighbour is read through the chunk's level access, and its material is checked
      // before any update is made.
      for(int i = 0; i < count; ++i) {
         EnumDirection direction = directions[i];
         mutableposition.a(position, direction);
         IBlockData neighborState = access.a_(mutableposition);
         Material material = CraftMagicNumbers.getMaterial(neighborState.b());
         // Multi-state blocks used for custom blocks keep their current shape
         if (material != Material.CHORUS_PLANT && material != Material.MUSHROOM_STEM && material != Material.BROWN_MUSHROOM_BLOCK && material != Material.RED_MUSHROOM_BLOCK) {
            // The neighbour's recomputed state depends on this block's current state. It is
            // written back at the neighbour position with the fixed arguments 0 and 512.
            net.minecraft.world.level.block.Block.a(neighborState, neighborState.a(direction.g(), state, access, mutableposition, position), access, mutableposition, 0, 512);
         }
      }

   }

   @Override
   public void refresh(Block block) {
      Chunk chunk = toNmsChunk(block.getChunk());
      // The current block is read from the chunk, but the call with flag 2 goes to the world
      // handle.
      GeneratorAccess access = ((CraftChunk)block.getChunk()).getCraftWorld().getHandle();
      BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
      access.a(position, chunk.a_(position).b(), 2);
   }

   @Override
   public void setObserverPowered(Block block, boolean value) {
      Chunk chunk = toNmsChunk(block.getChunk());
      BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
      // The property change is written to the chunk directly rather than through the world, as in
      // place.
      chunk.a(position, chunk.a_(position).a(BlockObserver.c, value), false);
   }

   @Override
   public boolean fillFluids(Block block) {
      WorldServer serverLevel = ((CraftWorld)block.getWorld()).getHandle();
      BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
      boolean spread = false;
      // Every direction in the fluid block's direction collection is visited; the loop does not
      // stop at the first neighbour that passes the check.
      Iterator iterator = BlockFluids.e.iterator();

      while(iterator.hasNext()) {
         BlockPosition blockpos1 = position.a((EnumDirection)iterator.next());
         Fluid fluid = serverLevel.b_(blockpos1);
         if (!fluid.c()) {
            FluidType fluidType = fluid.a();
            // The neighbour's own fluid type is passed along with a value computed from that type
            // for this world.
            serverLevel.a(blockpos1, fluidType, fluidType.a(serverLevel));
            spread = true;
         }
      }

      // The result is false only when no neighbour passed the fluid check.
      return spread;
   }

   @Override
   public void setLightLevel(Block block, int level) {
      WorldServer serverLevel = ((CraftWorld)block.getWorld()).getHandle();
      BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
      // Zero and negative levels both take the clearing path. Only the six neighbours are changed,
      // never the block itself.
      if (level <= 0) {
         EnumDirection[] directions = LIGHT_ORDER;
         int count = directions.length;

         for(int i = 0; i < count; ++i) {
            EnumDirection direction = directions[i];
            BlockPosition neighbourPosition = position.a(direction);
            IBlockData state = serverLevel.a_(neighbourPosition);
            // A neighbour is cleared only if it passes the state check or already holds the same
            // block type that lightState is built from.
            if (state.i() || state.b() == Blocks.hX) {
               serverLevel.a(neighbourPosition, false);
            }
         }
      } else {
         // The level is capped at 15, so a request for 20 places light level 15.
         IBlockData lightState = (IBlockData)Blocks.hX.o().a(LightBlock.c, Math.min(level, 15));
         EnumDirection[] directions = LIGHT_ORDER;
         int count = directions.length;

         for(int i = 0; i < count; ++i) {
            EnumDirection direction = directions[i];
            BlockPosition neighbourPosition = position.a(direction);
            IBlockData state = serverLevel.a_(neighbourPosition);
            // The same condition protects placement, so a neighbour that is neither open nor
            // already lit is never overwritten.
            if (state.i() || state.b() == Blocks.hX) {
               serverLevel.a(neighbourPosition, lightState, 2, 0);
            }
         }
      }

   }

   @Override
   public boolean matches(Block block, NbtMatchRule rule) {
      Location location = block.getLocation();
      World craftWorld = block.getWorld();
      WorldServer level = ((CraftWorld)craftWorld).getHandle();
      BlockPosition pos = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
      Chunk nmsChunk = toNmsChunk(block.getChunk());
      // The pattern match turns any block entity that is not a spawner into null, so those blocks
      // never match.
      TileEntityMobSpawner blockEntity = nmsChunk.a(pos, EnumTileEntityState.a) instanceof TileEntityMobSpawner tile ? tile : null;
      return blockEntity == null ? false : matchesNbt(blockEntity.b(level.H_()), rule);
   }

   @Override
   public String getKey(@NotNull Block block) {
      if (block.getType() == Material.AIR) {
         return "minecraft:air";
      } else {
         Location location = block.getLocation();
         // The cast to CraftBlock requires a server-backed block. AIR returns early above, without
         // this lookup.
         GeneratorAccess level = ((CraftBlock)block).getHandle();
         BlockPosition pos = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
         net.minecraft.world.level.block.Block nmsBlock = level.a_(pos).b();
         return BuiltInRegistries.e.e(nmsBlock).g();
      }
   }

   /**
    * path lists the keys from the outermost compound down to the leaf. For example,
    * {"SpawnData","entity","id"} goes into SpawnData, then entity, then reads id.
    */
   public static boolean matchesNbt(NBTTagCompound data, NbtMatchRule predicate) {
      String[] path = predicate.getPath();
      Object value = predicate.getValue();
      NbtValueType type = predicate.getValueType();
      NBTTagType expectedType;
      // A null value type fails on the switch, and any type not listed throws a RuntimeException.
      switch (type) {
         case String:
            expectedType = NBTTagString.a;
            break;
         case Int:
            expectedType = NBTTagInt.a;
            break;
         case Double:
            expectedType = NBTTagDouble.b;
            break;
         case Float:
            expectedType = NBTTagFloat.b;
            break;
         case Byte:
            expectedType = NBTTagByte.a;
            break;
         case Short:
            expectedType = NBTTagShort.a;
            break;
         default:
            throw new RuntimeException("Unknown NBT type: " + type);
      }

      // The path needs at least one key; an empty array throws at path[0].
      NBTBase element = data.c(path[0]);
      if (element == null) {
         return false;
      } else {
         // For a one-key path to a tag that is not a compound, expectedType is never checked. The
         // comparison below is chosen by the tag's own type.
         NBTTagType typeId = element.c();
         // Nested path: walk down to the compound holding the last key; it cannot go on through
         // any other tag
         if (typeId != NBTTagCompound.b && path.length > 1) {
            return false;
         }
         if (typeId == NBTTagCompound.b) {
            data = data.p(path[0]);

            boolean exists;
            // For the example path, this loop runs once, for i = 1, stepping into entity; any
            // missing intermediate key returns false.
            for(int i = 1; i < path.length - 1; ++i) {
               exists = data.e(path[i]);
               if (!exists) {
                  return false;
               }

               data = data.p(path[i]);
            }

            NBTBase leaf = data.c(path[path.length - 1]);
            if (leaf == null) {
               return false;
            }

            typeId = leaf.c();
            // A leaf whose type differs from the rule's type fails here, even if its value would
            // compare equal.
            if (typeId != expectedType) {
               return false;
            }
         }

         // Boxed equality also compares classes, so the rule's value must have the boxed type the
         // matching getter returns; an Int rule holding a Long never matches.
         if (typeId == NBTTagString.a) {
            return data.l(path[path.length - 1]).equals(value);
         } else if (typeId == NBTTagInt.a) {
            return Objects.equals(data.h(path[path.length - 1]), value);
         } else if (typeId == NBTTagDouble.b) {
            return Objects.equals(data.k(path[path.length - 1]), value);
         } else if (typeId == NBTTagFloat.b) {
            return Objects.equals(data.j(path[path.length - 1]), value);
         } else if (typeId == NBTTagByte.a) {
            return Objects.equals(data.f(path[path.length - 1]), value);
         } else {
            // Any tag type not covered above returns false.
            return typeId == NBTTagShort.a ? Objects.equals(data.g(path[path.length - 1]), value) : false;
         }
      }
   }
}
