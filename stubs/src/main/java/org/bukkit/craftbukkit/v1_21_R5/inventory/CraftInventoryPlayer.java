// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5.inventory;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A player's 36 slots; the first hotbar slot is held. */
public class CraftInventoryPlayer implements PlayerInventory {
    private final ItemStack[] contents = new ItemStack[36];
    /**
     * Nothing here ever changes this from 0, so the held item is always slot 0; on a real server
     * it follows the player's selected hotbar slot.
     */
    private int heldSlot;

    @Override
    public int getSize() {
        return contents.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return contents[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        contents[index] = item == null || item.getType() == Material.AIR ? null : item;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int remaining = items[i].getAmount();
            for (int slot = 0; slot < contents.length && remaining > 0; slot++) {
                ItemStack in = contents[slot];
                if (in != null && in.isSimilar(items[i]) && in.getAmount() < in.getMaxStackSize()) {
                    int moved = Math.min(remaining, in.getMaxStackSize() - in.getAmount());
                    in.setAmount(in.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < contents.length && remaining > 0; slot++) {
                if (contents[slot] == null) {
                    ItemStack put = items[i].clone();
                    put.setAmount(Math.min(remaining, put.getMaxStackSize()));
                    contents[slot] = put;
                    remaining -= put.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public ItemStack getItemInMainHand() {
        return contents[heldSlot] == null ? new ItemStack(Material.AIR, 0) : contents[heldSlot];
    }

    @Override
    public void setItemInHand(ItemStack stack) {
        setItem(heldSlot, stack);
    }
}
