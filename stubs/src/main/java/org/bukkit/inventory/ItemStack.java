// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftMetaItem;
import org.bukkit.inventory.meta.ItemMeta;

/** A stack of items: type, amount and meta (the meta keeps the stack's components). */
public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    protected ItemStack() {
    }

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return 64;
    }

    /** The host's stacks carry no enchantments. */
    public int getEnchantmentLevel(Enchantment enchantment) {
        return 0;
    }

    public ItemMeta getItemMeta() {
        return meta == null ? new CraftMetaItem() : meta.clone();
    }

    public boolean hasItemMeta() {
        return meta != null && !((CraftMetaItem) meta).isEmpty();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    /** Same type and meta; the amount is not compared. */
    public boolean isSimilar(ItemStack other) {
        return other != null && getType() == other.getType() && getItemMeta().equals(other.getItemMeta());
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(getType(), getAmount());
        copy.setItemMeta(hasItemMeta() ? getItemMeta() : null);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack other && getAmount() == other.getAmount() && isSimilar(other);
    }

    @Override
    public int hashCode() {
        return getType().hashCode() * 31 + getAmount();
    }

    @Override
    public String toString() {
        return "ItemStack{" + getType() + " x " + getAmount() + ", " + CraftItemStack.asNMSCopy(this).d() + "}";
    }
}
