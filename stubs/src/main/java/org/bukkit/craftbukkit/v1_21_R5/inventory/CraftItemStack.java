// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5.inventory;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_21_R5.util.CraftMagicNumbers;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** A Bukkit stack backed by a server stack: the meta reads and writes the server stack's components. */
public final class CraftItemStack extends ItemStack {
    public net.minecraft.world.item.ItemStack handle;

    private CraftItemStack(net.minecraft.world.item.ItemStack handle) {
        this.handle = handle;
    }

    /** A server stack with the Bukkit stack's type, amount and components. */
    public static net.minecraft.world.item.ItemStack asNMSCopy(ItemStack stack) {
        if (stack instanceof CraftItemStack craft)
            return craft.handle.copy();
        return new net.minecraft.world.item.ItemStack(CraftMagicNumbers.getItem(stack.getType()), stack.getAmount(), ((CraftMetaItem) stack.getItemMeta()).components);
    }

    public static CraftItemStack asCraftMirror(net.minecraft.world.item.ItemStack handle) {
        return new CraftItemStack(handle);
    }

    public static CraftItemStack asCraftCopy(ItemStack stack) {
        return new CraftItemStack(asNMSCopy(stack));
    }

    public static ItemStack asBukkitCopy(net.minecraft.world.item.ItemStack handle) {
        ItemStack stack = new ItemStack(CraftMagicNumbers.getMaterial(handle.h()), handle.getCount());
        stack.setItemMeta(new CraftMetaItem(handle.d()));
        return stack;
    }

    @Override
    public Material getType() {
        return CraftMagicNumbers.getMaterial(handle.h());
    }

    @Override
    public int getAmount() {
        return handle.getCount();
    }

    @Override
    public void setAmount(int amount) {
        handle.setCount(amount);
    }

    @Override
    public ItemMeta getItemMeta() {
        return new CraftMetaItem(handle.d());
    }

    @Override
    public boolean hasItemMeta() {
        return !handle.d().isEmpty();
    }

    @Override
    public boolean setItemMeta(ItemMeta meta) {
        // This swaps in a new server stack rather than changing the old one, so a stack from
        // asCraftMirror stops writing through to the server stack it wrapped; CraftBukkit applies
        // the meta to the same server stack.
        handle = new net.minecraft.world.item.ItemStack(handle.h(), handle.getCount(), meta == null ? new CraftMetaItem().components : ((CraftMetaItem) meta).components);
        return true;
    }
}
