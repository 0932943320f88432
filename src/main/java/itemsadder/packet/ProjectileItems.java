package itemsadder.packet;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Projectile;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * The item a projectile carries, and what it says about the projectile.
 */
final class ProjectileItems {
    private ProjectileItems() {
    }

    /**
     * The projectile's item, or null (also for no projectile).
     */
    @Nullable
    static ItemStack fromProjectile(@Nullable Projectile projectile) {
        return projectile == null ? null : EntityHelper.getProjectileItem(projectile);
    }

    /**
     * The item's loyalty enchantment level; 0 for no item.
     */
    static int getLoyaltyLevel(@Nullable ItemStack item) {
        return item == null ? 0 : item.getEnchantmentLevel(Enchantment.LOYALTY);
    }
}
