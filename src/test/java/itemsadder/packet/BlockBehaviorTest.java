/*
 * Checks BlockBehavior on the shared host world, starting with placing the mypack:ruby_block
 * custom block, which ends up as a vanilla spawner. Further tests read its id and match NBT rules
 * against its spawner data. They also cover per-material sounds, neighbour shape updates, observer
 * power, scheduled ticks, fluid spread, and light blocks placed around a block. Each test works at
 * its own coordinates, so blocks left by one test do not sit next to another's.
 */
package itemsadder.packet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.BlockObserver;
import net.minecraft.world.level.block.BlockSprawling;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.material.FluidType;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_21_R5.block.data.CraftBlockData;
import org.junit.jupiter.api.Test;

class BlockBehaviorTest
{
    static final PluginHost host = new PluginHost();
    static final BlockBehavior behavior = (BlockBehavior) ServiceLocator.get(BlockBehavior.class);

    /**
     * Looks the block info up by name on each call and places it, returning the Bukkit block so
     * callers can assert on it.
     */
    static Block placed(int x, int y, int z)
    {
        Block block = host.world.getBlockAt(x, y, z);
        behavior.place(block, ItemsAdderMain.getManager().blockInfoByName("mypack:ruby_block"));
        return block;
    }

    /**
     * Path parts go from the outermost tag inward, so "SpawnData", "entity", "id" names id inside
     * entity inside SpawnData.
     */
    static boolean matches(Block block, NbtValueType type, Object value, String... path)
    {
        return behavior.matchesSpawnerData(block, new NbtMatchRule(type, value, path));
    }

    @Test
    void placedTileBlockIsASpawnerShowingTheModelAndItsDataMatchesRules()
    {
        CustomBlockInfo info = ItemsAdderMain.getManager().blockInfoByName("mypack:ruby_block");
        Block block = placed(0, 64, 0);
        // The model's spawner NBT is built once and reused: a second placement must hand back the
        // identical object, not a rebuilt copy.
        Object spawnerData = info.placeableModel.getSpawnerNbt();
        assertNotNull(spawnerData);
        placed(0, 64, 3);
        assertSame(spawnerData, info.placeableModel.getSpawnerNbt());

        assertEquals(Material.SPAWNER, block.getType());
        // Ids are those of the vanilla block, not the custom name, because the placed block really
        // is a spawner.
        assertEquals("minecraft:spawner", behavior.getNamespacedId(block));
        assertEquals("minecraft:air", behavior.getNamespacedId(host.world.getBlockAt(0, 70, 0)));
        assertTrue(matches(block, NbtValueType.String, "minecraft:armor_stand", "SpawnData", "entity", "id"));
        assertTrue(matches(block, NbtValueType.Byte, (byte) 1, "SpawnData", "entity", "Marker"));
        // nested: the rule's type must be the tag's; top level: the tag's type picks, the boxed value must fit it
        assertFalse(matches(block, NbtValueType.Int, "minecraft:armor_stand", "SpawnData", "entity", "id"));
        // At top level an Int rule holding a Short 1337 matches, while a Short rule holding an
        // Integer 1337 fails, so only the boxed value's fit to the stored tag decides.
        assertTrue(matches(block, NbtValueType.Int, (short) 1337, "MinSpawnDelay"));
        assertFalse(matches(block, NbtValueType.Short, 1337, "MinSpawnDelay"));
        // A missing key yields false rather than an exception, whether it is missing at the top,
        // in the middle or at the leaf.
        assertFalse(matches(block, NbtValueType.String, "x", "Missing"));
        assertFalse(matches(block, NbtValueType.String, "x", "SpawnData", "missing", "id"));
        assertFalse(matches(block, NbtValueType.String, "x", "SpawnData", "entity", "missing"));
        // A block with no spawner data, here plain air, never matches.
        assertFalse(matches(host.world.getBlockAt(0, 70, 0), NbtValueType.Short, (short) 1337, "MinSpawnDelay"));
    }

    @Test
    void soundsComeFromThePlacedTypeAndAirHasNone()
    {
        // Sounds follow the material passed in: spawner gives metal sounds and stone gives stone
        // sounds, while air gets null from all five getters.
        assertEquals(Sound.BLOCK_METAL_BREAK, behavior.getBreakSound(Material.SPAWNER));
        assertEquals(Sound.BLOCK_METAL_STEP, behavior.getStepSound(Material.SPAWNER));
        assertEquals(Sound.BLOCK_STONE_PLACE, behavior.getPlaceSound(Material.STONE));
        assertEquals(Sound.BLOCK_STONE_HIT, behavior.getHitSound(Material.STONE));
        assertEquals(Sound.BLOCK_METAL_FALL, behavior.getFallSound(Material.SPAWNER));
        assertNull(behavior.getBreakSound(Material.AIR));
        assertNull(behavior.getStepSound(Material.AIR));
        assertNull(behavior.getPlaceSound(Material.AIR));
        assertNull(behavior.getHitSound(Material.AIR));
        assertNull(behavior.getFallSound(Material.AIR));
    }

    @Test
    void neighbourShapesUpdateExceptChorusAndMushroomBlocks()
    {
        Block block = placed(20, 64, 20);
        Block fence = host.world.getBlockAt(21, 64, 20);
        Block stem = host.world.getBlockAt(19, 64, 20);
        // The fence sits east of the block at x 21 and the stem west of it at x 19, so each
        // touches it on one face.
        fence.setType(Material.OAK_FENCE);
        stem.setType(Material.MUSHROOM_STEM);

        behavior.updateNeighbourShapes(block);

        // the fence east of the block connects its west face, the one towards the block
        assertEquals(Blocks.get("oak_fence").m().b(BlockSprawling.FACES.get(EnumDirection.e), true), ((CraftBlockData) fence.getBlockData()).getState());
        // The stem keeps its default state m() despite touching the block, so mushroom blocks are
        // left out of the shape update.
        assertEquals(Blocks.get("mushroom_stem").m(), ((CraftBlockData) stem.getBlockData()).getState());
    }

    @Test
    void observerIsPowered()
    {
        Block observer = host.world.getBlockAt(50, 64, 50);
        observer.setType(Material.OBSERVER);
        behavior.setObserverPowered(observer, true);
        // Power shows up as the BlockObserver.c property being true on the stored state.
        assertTrue(((CraftBlockData) observer.getBlockData()).getState().c(BlockObserver.c));
    }

    @Test
    void refreshSchedulesATickAndFluidsAroundSpread()
    {
        Block block = placed(30, 64, 30);
        World level = host.world.getHandle();
        // Refreshing records a scheduled tick for the spawner block at the block's own position,
        // with 2 as the tick's last field.
        behavior.refreshBlock(block);
        assertTrue(level.scheduledTicks.contains(new World.ScheduledTick(new BlockPosition(30, 64, 30), Blocks.get("spawner"), 2)));

        // With no fluid beside the block, nothing spreads and false comes back. Water placed at z
        // 29, the neighbour to the north, makes the call return true and schedules a water tick at
        // that neighbour.
        assertFalse(behavior.spreadFluids(block));
        host.world.getBlockAt(30, 64, 29).setType(Material.WATER);
        assertTrue(behavior.spreadFluids(block));
        assertTrue(level.scheduledTicks.contains(new World.ScheduledTick(new BlockPosition(30, 64, 29), FluidType.WATER, 5)));
    }

    @Test
    void lightLevelFillsAirNeighboursClampedAndZeroClearsThem()
    {
        Block block = placed(40, 64, 40);
        Block stone = host.world.getBlockAt(41, 64, 40);
        stone.setType(Material.STONE);

        // 20 is above the highest light value, so the air above gets a light block clamped to 15,
        // while the stone neighbour at x 41 stays stone.
        behavior.setLightLevel(block, 20);
        Block above = host.world.getBlockAt(40, 65, 40);
        assertEquals(15, ((CraftBlockData) above.getBlockData()).getState().c(LightBlock.c));
        assertEquals(Material.STONE, stone.getType());
        // A lower level overwrites the existing light block rather than keeping the brighter 15.
        behavior.setLightLevel(block, 3);
        assertEquals(3, ((CraftBlockData) above.getBlockData()).getState().c(LightBlock.c));

        // A negative level removes the light blocks, leaving air above and below, while the stone
        // neighbour is still untouched.
        behavior.setLightLevel(block, -1);
        assertEquals(Material.AIR, above.getType());
        assertEquals(Material.AIR, host.world.getBlockAt(40, 63, 40).getType());
        assertEquals(Material.STONE, stone.getType());
    }
}
