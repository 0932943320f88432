package itemsadder.packet;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Gives items to players.
 */
public final class InventoryUtils {
    private InventoryUtils() {
    }

    /**
     * Puts the stack into the player's inventory; what does not fit is dropped at the player's feet.
     */
    public static void give(Player player, ItemStack stack) {
        for (ItemStack leftover : player.getInventory().addItem(stack).values())
            player.getWorld().dropItem(player.getLocation(), leftover);
    }
}
