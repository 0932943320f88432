/*
 * Static helpers that let scripts look up, place, remove and break blocks while keeping
 * ItemsAdder's custom-block records in step with the world, plus particle and sound playback and
 * per-block persistent data. Each changing method first asks the BlockManager for the block's
 * location whether the block is custom. Vanilla blocks take the plain Bukkit path, while custom
 * ones go through blockManager.remove or BlockBreaker, and CustomBlockUtils.resetCache clears the
 * cached entry for that block. Data methods open a CustomBlockData container through getContainer
 * and delegate to the typed accessors in ScriptingUtils.
 */
package dev.lone.itemsadder.api.scriptinginternal;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.api.CustomBlock;

import com.jeff_media.customblockdata.CustomBlockData;

import itemsadder.packet.BlockBreakRequest;
import itemsadder.packet.BlockBreaker;
import itemsadder.packet.BlockManager;
import itemsadder.packet.CustomBlockInfo;
import itemsadder.packet.CustomBlockUtils;
import itemsadder.packet.ItemsAdderMain;
import itemsadder.packet.ParticleUtils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;
import org.jetbrains.annotations.Nullable;

public class   WorldUtils
{
    public static boolean isCustom(Block block)
    {
        if   (block == null)
        {
            return false;
        }
        // Air short-circuits to false without asking ItemsAdderMain.
        if (block.getType() == Material.AIR)
        {
            return false;
        }
        return ItemsAdderMain.isCustomBlock(block);
    }

    @Nullable public static CustomBlock customBlock(Block block)
    {
        if   (block == null)
        {
            return null;
        }
        // Null and air both give null without calling CustomBlock.byAlreadyPlaced.
        if (block.getType() == Material.AIR)
        {
            return null;
        }
        return CustomBlock.byAlreadyPlaced(block);
    }

    @Nullable public static CustomBlock customBlock(Location location)
    {
        if   (location == null)
        {
            return null;
        }
        return customBlock(location.getBlock());
    }

    @Nullable
    public static Block block(String world, int x, int y, int z)
    {
        // A null or unknown world name gives null instead of throwing.
        if   (world == null)
        {
            return null;
        }
        World w = Bukkit.getWorld(world);
        if   (w == null)
            return null;
        return w.getBlockAt(x, y, z);
    }

    public static Block block(World w, int x, int y, int z)
    {
        // w must be non-null. Unlike the String overload, this one has no null guard.
        return w.getBlockAt(x, y, z);
    }

    @Nullable
    public static Block block(Location location)
    {
        // location itself must be non-null. Only a location without a world returns null.
        if   (location.getWorld() == null)
            return null;
        return location.getWorld().getBlockAt(location);
    }

    public static void removeBlock(Block block)
    {
        if   (block == null)
        {
            return;
        }
        // Air is a no-op.
        if   (block.getType() == Material.AIR)
        {
            return;
        }

        Location loc = block.getLocation();
        BlockManager blockManager = ItemsAdderMain.getManager().getBlockManager(loc);
        boolean wasCustom = blockManager.isCustomBlock(block);
        // Vanilla blocks are simply set to air. Only the custom path removes the manager's record
        // and resets the cache.
        if   (!wasCustom)
        {
            block.setType(Material.AIR);
            return;
        }

        blockManager.remove(block);
        CustomBlockUtils.resetCache(block);
    }

    public static void placeBlock(Block block, Material type)
    {
        if   (block == null)
        {
            return;
        }
        // This check runs before the custom-block check, so a custom block whose underlying
        // Material already equals type is left as it is.
        if   (block.getType() == type)
        {
            return;
        }

        Location loc = block.getLocation();
        BlockManager blockManager = ItemsAdderMain.getManager().getBlockManager(loc);
        boolean wasCustom = blockManager.isCustomBlock(block);
        // The custom record is dropped before setType, so the manager no longer tracks this
        // position once the vanilla type is written.
        if   (wasCustom)
        {
            blockManager.remove(block);
            CustomBlockUtils.resetCache(block);
        }

        block.setType(type);
    }

    /**
     * Place a block at the specified location using a vanilla Material or a CustomBlock ID.
     * @param block The targeted Block where the placement will be done
     * @param vanillaTypeOrCustomBlockID A valid vanilla Material name (e.g. "STONE" or "minecraft:stone") or a CustomBlock ID (e.g.: "namespace:myitem")
     * @return true if the block has been placed, false if the vanillaTypeOrCustomBlockID wasn't a valid Material or a valid CustomBlock ID.
     */
    public static boolean placeBlock(Block block, String vanillaTypeOrCustomBlockID)
    {
        // The cache is reset before the ID is parsed, so this happens even when the ID is invalid
        // and false is returned.
        CustomBlockUtils.resetCache(block);

        Material type = Material.matchMaterial(vanillaTypeOrCustomBlockID);
        // A Material match wins. Only strings that matchMaterial rejects are tried as CustomBlock
        // IDs.
        if   (type != null)
        {
            // Going through the Material overload clears any custom block at this position first.
            placeBlock(block, type);
            return true;
        }

        CustomBlock customBlock = CustomBlock.getInstance(vanillaTypeOrCustomBlockID);
        if   (customBlock != null)
        {
            // Unlike the Material path, no isCustomBlock check or blockManager.remove runs before
            // placing the custom block.
            customBlock.place(block.getLocation());
            return true;
        }

        return false;
    }

    public static void placeBlock(Block block, CustomBlock customBlock)
    {
        // customBlock must be non-null. The cache is reset first, then the block is placed at the
        // block's location.
        CustomBlockUtils.resetCache(block);
        customBlock.place(block.getLocation());
    }

    public static Location location(String world, int x, int y, int z)
    {
        if   (world == null)
        {
            return null;
        }
        World w = Bukkit.getWorld(world);
        if   (w == null)
        {
            return null;
        }
        // Integer coordinates mark the block's minimum corner, not its centre.
        return new Location(w, x, y, z);
    }

    public static void breakBlockNaturally(Player player, int x, int y, int z)
    {
        // The coordinates are taken in the player's current world.
        breakBlockNaturally(player, new Location(player.getWorld(), x, y, z).getBlock());
    }

    public static void breakBlockNaturally(Player player, Block block)
    {
        if   (block == null || block.getType() == Material.AIR)
        {
            return;
        }

        Location loc = block.getLocation();
        BlockManager blockManager = ItemsAdderMain.getManager().getBlockManager(loc);
        boolean wasCustom = blockManager.isCustomBlock(block);
        // Non-custom blocks use Bukkit's breakNaturally.
        if   (!wasCustom)
        {
            block.breakNaturally();
            return;
        }

        // The block's custom ID is looked up in the manager to get its CustomBlockInfo.
        String customBlockID = blockManager.getCustomBlockId(block);
        CustomBlockInfo customBlockInfo = ItemsAdderMain.getManager().blockInfoByName(customBlockID);
        if   (customBlockInfo == null)
        {
            // A block the manager marks as custom but whose ID has no registered info fails loudly
            // instead of being left in place silently.
            throw new RuntimeException("Unknown custom block: " + customBlockID);
        }

        // The request carries the player along with the block, its info and its manager, and
        // BlockBreaker.dispatch handles the custom break.
        BlockBreaker.dispatch(new BlockBreakRequest(player, block, customBlockInfo, blockManager));
    }

    /**
     * Same resolution as the Player overload, but with no player: the custom block goes straight
     * to BlockBreaker.breakBlock instead of a dispatched request.
     */
    public static void breakBlockNaturally(Block block)
    {
        if   (block == null || block.getType() == Material.AIR)
        {
            return;
        }

        Location loc = block.getLocation();
        BlockManager blockManager = ItemsAdderMain.getManager().getBlockManager(loc);
        boolean wasCustom = blockManager.isCustomBlock(block);
        if   (!wasCustom)
        {
            block.breakNaturally();
            return;
        }

        String customBlockID = blockManager.getCustomBlockId(block);
        CustomBlockInfo customBlockInfo = ItemsAdderMain.getManager().blockInfoByName(customBlockID);
        if   (customBlockInfo == null)
        {
            throw new RuntimeException("Unknown custom block: " + customBlockID);
        }
        BlockBreaker.breakBlock(blockManager, block, customBlockInfo);
    }

    public static void playParticle(Location location, String particleName)
    {
        // Defaults to a count of 1 with zero spread and zero speed.
        playParticle(location, particleName, 1, 0, 0, 0, 0);
    }

    public static void playParticle(Location location, String particleName, int count)
    {
        playParticle(location, particleName, count, 0, 0, 0, 0);
    }

    public static void playParticle(World world, double x, double y, double z, String particleName, int count, double deltaX, double deltaY, double deltaZ, double speed)
    {
        // The coordinates are wrapped in a Location and passed to the full overload.
        playParticle(new Location(world, x, y, z), particleName, count, deltaX, deltaY, deltaZ, speed);
    }

    public static void playParticle(Location location, String particleName, int count, double deltaX, double deltaY, double deltaZ, double speed)
    {
        // The location must also have a world, because getWorld() is dereferenced below.
        if   (location == null || particleName == null || particleName.isEmpty())
        {
            throw new RuntimeException("Invalid parameters for playParticle");
        }
        // ParticleUtils.byName maps the name to a Particle. An unknown name throws with the name
        // in the message.
        Particle particle = ParticleUtils.byName(particleName);
        if (particle == null)
        {
            throw new RuntimeException("Invalid particle name: " + particleName);
        }
        location.getWorld().spawnParticle(particle, location, count, deltaX, deltaY, deltaZ, speed);
    }

    public static void playSound(Location location, String soundName)
    {
        if   (location == null || soundName == null || soundName.isEmpty())
        {
            throw new RuntimeException("Invalid parameters for playSound");
        }
        // Volume and pitch default to 1. The sound is passed as a string key rather than a Sound
        // enum.
        location.getWorld().playSound(location, soundName, 1, 1);
    }

    public static void playSound(Location location, String soundName, float volume, float pitch)
    {
        if   (location == null || soundName == null || soundName.isEmpty())
        {
            throw new RuntimeException("Invalid parameters for playSound");
        }
        // Same checks as the two-argument overload, with caller-chosen volume and pitch.
        location.getWorld().playSound(location, soundName, volume, pitch);
    }

    private static PersistentDataContainer getContainer(Block block)
    {
        // Unlike most other helpers here, a null block throws instead of returning quietly.
        if   (block == null)
            throw new IllegalArgumentException("Block cannot be null");
        // Every data call refreshes the manager's storage and builds a new CustomBlockData
        // container for the block, so no container is kept between calls.
        ItemsAdderMain.getManager().storage.refresh();
        return new CustomBlockData(block, Main.getInstance());
    }

    // Data API
    public static boolean hasData(Block block, String namespace, String key)
    {
        // Every method below opens the block's container through getContainer and forwards to the
        // ScriptingUtils accessor of the same name.
        return ScriptingUtils.hasData(getContainer(block), namespace, key);
    }

    public static void removeData(Block block, String namespace, String key)
    {
        // Removing a key that is not stored goes straight to the container's remove.
        ScriptingUtils.removeData(getContainer(block), namespace, key);
    }

    public static void setDataByte(Block block, String namespace, String key, byte value)
    {
        // Each setter overwrites whatever is stored under the same namespace and key on this
        // block.
        ScriptingUtils.setDataByte(getContainer(block), namespace, key, value);
    }

    public static void setDataShort(Block block, String namespace, String key, short value)
    {
        ScriptingUtils.setDataShort(getContainer(block), namespace, key, value);
    }

    public static void setDataInt(Block block, String namespace, String key, int value)
    {
        ScriptingUtils.setDataInt(getContainer(block), namespace, key, value);
    }

    public static void setDataLong(Block block, String namespace, String key, long value)
    {
        ScriptingUtils.setDataLong(getContainer(block), namespace, key, value);
    }

    public static void setDataFloat(Block block, String namespace, String key, float value)
    {
        ScriptingUtils.setDataFloat(getContainer(block), namespace, key, value);
    }

    public static void setDataDouble(Block block, String namespace, String key, double value)
    {
        ScriptingUtils.setDataDouble(getContainer(block), namespace, key, value);
    }

    public static void setDataBool(Block block, String namespace, String key, boolean value)
    {
        ScriptingUtils.setDataBool(getContainer(block), namespace, key, value);
    }

    public static void setDataString(Block block, String namespace, String key, String value)
    {
        // String values go through PersistentDataType.STRING via ScriptingUtils.setDataString.
        ScriptingUtils.setDataString(getContainer(block), namespace, key, value);
    }

    public static byte getDataByte(Block block, String namespace, String key, byte defaultValue)
    {
        // Each getter returns defaultValue when the block has nothing stored under the key.
        return ScriptingUtils.getDataByte(getContainer(block), namespace, key, defaultValue);
    }

    public static short getDataShort(Block block, String namespace, String key, short defaultValue)
    {
        return ScriptingUtils.getDataShort(getContainer(block), namespace, key, defaultValue);
    }

    public static int getDataInt(Block block, String namespace, String key, int defaultValue)
    {
        return ScriptingUtils.getDataInt(getContainer(block), namespace, key, defaultValue);
    }

    public static long getDataLong(Block block, String namespace, String key, long defaultValue)
    {
        return ScriptingUtils.getDataLong(getContainer(block), namespace, key, defaultValue);
    }

    public static float getDataFloat(Block block, String namespace, String key, float defaultValue)
    {
        return ScriptingUtils.getDataFloat(getContainer(block), namespace, key, defaultValue);
    }

    public static double getDataDouble(Block block, String namespace, String key, double defaultValue)
    {
        return ScriptingUtils.getDataDouble(getContainer(block), namespace, key, defaultValue);
    }

    public static boolean getDataBool(Block block, String namespace, String key, boolean defaultValue)
    {
        return ScriptingUtils.getDataBool(getContainer(block), namespace, key, defaultValue);
    }

    public static String getDataString(Block block, String namespace, String key, String defaultValue)
    {
        // defaultValue may be null, giving null for a missing key.
        return ScriptingUtils.getDataString(getContainer(block), namespace, key, defaultValue);
    }

}
