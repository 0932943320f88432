package dev.lone.itemsadder.api;

import itemsadder.packet.CustomBlockInfo;
import itemsadder.packet.CustomBlockUtils;
import itemsadder.packet.ItemsAdderMain;

import org.bukkit.Location;
import org.bukkit.block.Block;

/**
 * A custom block of the plug-in, by its namespaced id.
 */
public class CustomBlock
{
    private final CustomBlockInfo info;

    private CustomBlock(CustomBlockInfo info)
    {
        this.info = info;
    }

    /**
     * The custom block with this namespaced id, or null when there is none.
     */
    public static CustomBlock getInstance(String namespacedID)
    {
        CustomBlockInfo info = ItemsAdderMain.getManager().blockInfoByName(namespacedID);
        return info == null ? null : new CustomBlock(info);
    }

    /**
     * The custom block placed at the block, or null.
     */
    public static CustomBlock byAlreadyPlaced(Block block)
    {
        return CustomBlockUtils.byAlreadyPlaced(block);
    }

    public String getNamespacedID()
    {
        return info.getNamespacedID();
    }

    /**
     * Places this custom block at the location.
     */
    public CustomBlock place(Location location)
    {
        ItemsAdderMain.getManager().getBlockManager(location).place(location.getBlock(), info);
        return this;
    }
}
