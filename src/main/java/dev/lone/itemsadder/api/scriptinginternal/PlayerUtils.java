/*
 * Static helpers that let scripts check, set, give and remove a player's items and find the block
 * or entity the player is aiming at. Names are resolved through the manager returned by
 * ItemsAdderMain.getManager(), and a name or held stack that does not resolve gives false rather
 * than an exception. giveItem and removeItem try a custom item first and fall back to a vanilla
 * Material. The aiming helpers default to a reach of 8 blocks.
 */
package dev.lone.itemsadder.api.scriptinginternal;

import dev.lone.itemsadder.api.CustomStack;

import itemsadder.packet.InventoryUtils;
import itemsadder.packet.ItemRemover;
import itemsadder.packet.ItemStackNbtUtils;
import itemsadder.packet.ItemsAdderMain;
import itemsadder.packet.RayTrace;
import itemsadder.packet.RayTraceType;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class PlayerUtils
{
    static public boolean isHeld(Player player, String customItemName)
    {
        // Both lookups must succeed before comparing, so the result is false if the held stack or
        // the name resolves to null.
        ItemStackNbtUtils heldItem = ItemsAdderMain.getManager().byItemStack(player.getItemInHand());
        if   (heldItem == null)
        {
            return false;
        }

        ItemStackNbtUtils expectedItem = ItemsAdderMain.getManager().byName(customItemName);
        if (expectedItem == null)
        {
            return false;
        }

        return expectedItem.matches(heldItem);
    }
    /**
     * Same check against a CustomStack. expectedCustomStack is only dereferenced after the held
     * stack resolves, but it must be non-null then. Unlike the String overload, matches is called
     * on the held item.
     */
    static public boolean isHeld(Player player, CustomStack expectedCustomStack)
    {
        ItemStackNbtUtils heldItem = ItemsAdderMain.getManager().byItemStack(player.getItemInHand());
        if   (heldItem == null)
        {
            return false;
        }

        return heldItem.matches(expectedCustomStack.internal());
    }
    static public boolean isHeld(Player player, Material mat)
    {
        // Only the Material is compared, so any stack of that type counts, whatever custom data it
        // carries.
        return player.getItemInHand().getType() == mat;
    }

    static public boolean setHeld(Player player, String customItemName)
    {
        ItemStackNbtUtils customItem = ItemsAdderMain.getManager().byName(customItemName);
        // On an unknown name the hand is left unchanged and false is returned.
        if (customItem == null)
        {
            return false;
        }

        player.getInventory().setItemInHand(customItem.getItemStack());
        return true;
    }

    static public boolean giveItem(Player player, String nameOrMaterial)
    {
        // Custom names take priority. A vanilla Material is only tried when byName returns null.
        ItemStackNbtUtils customItem = ItemsAdderMain.getManager().byName(nameOrMaterial);
        if (customItem == null)
        {
            Material mat = Material.matchMaterial(nameOrMaterial);
            // AIR is rejected along with unmatched names, so "air" returns false instead of giving
            // an empty stack.
            if (mat == null || mat == Material.AIR)
                return false;
            InventoryUtils.give(player, new ItemStack(mat));
        }
        else
        {
            InventoryUtils.give(player, customItem.getItemStack());
        }

        return true;
    }

    public static boolean removeItem(Player player, String nameOrMaterial)
    {
        // The stack to remove is built the same way as in giveItem: custom item first, then a
        // one-item vanilla stack.
        ItemStackNbtUtils customItem = ItemsAdderMain.getManager().byName(nameOrMaterial);
        ItemStack itemStack;
        if (customItem == null)
        {
            Material mat = Material.matchMaterial(nameOrMaterial);
            if (mat == null || mat == Material.AIR)
                return false;
            itemStack = new ItemStack(mat);
        }
        else
        {
            itemStack = customItem.getItemStack();
        }
        int removed = ItemRemover.remove(player, itemStack);
        // True when ItemRemover reports at least one removed item, so a partial removal still
        // counts as success.
        return removed > 0;
    }

    public static Block blockInFront(Player player)
    {
        // Same default reach of 8 that entityInFront uses.
        return player.getTargetBlockExact(8);
    }

    public static Block blockInFront(Player player, int maxDistance)
    {
        return player.getTargetBlockExact(maxDistance);
    }

    @Nullable
    public static Entity entityInFront(Player player)
    {
        return entityInFront(player, 8);
    }

    @Nullable
    public static Entity entityInFront(Player player, int maxDistance)
    {
        RayTrace trace = RayTrace.cast(player, maxDistance, 0.02);
        // A hit counts only when the trace reports an entity hit and also holds an entity;
        // otherwise null is returned.
        if (trace.hasHit(RayTraceType.ENTITY) && trace.hasEntity())
        {
            return trace.getEntity();
        }
        return null;
    }
}
