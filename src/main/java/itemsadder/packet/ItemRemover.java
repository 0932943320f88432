package itemsadder.packet;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Takes items out of players' inventories.
 */
public final class ItemRemover {
    private ItemRemover() {
    }

    /**
     * Removes up to the stack's amount of matching items from the player's inventory and returns
     * how many were removed. A custom item matches stacks of the same custom item; a vanilla item
     * matches stacks of its material that are not custom items.
     */
    public static int remove(Player player, ItemStack stack) {
        ContentManager manager = ItemsAdderMain.getManager();
        ItemStackNbtUtils custom = manager.byItemStack(stack);
        PlayerInventory inventory = player.getInventory();
        int removed = 0;
        for (int slot = 0; slot < inventory.getSize() && removed < stack.getAmount(); slot++) {
            ItemStack slotItem = inventory.getItem(slot);
            if (slotItem == null || slotItem.getType() != stack.getType())
                continue;
            ItemStackNbtUtils slotCustom = manager.byItemStack(slotItem);
            if (custom == null ? slotCustom != null : !custom.matches(slotCustom))
                continue;
            int taken = Math.min(slotItem.getAmount(), stack.getAmount() - removed);
            removed += taken;
            if (taken == slotItem.getAmount())
                inventory.setItem(slot, null);
            else
                slotItem.setAmount(slotItem.getAmount() - taken);
        }
        return removed;
    }
}
