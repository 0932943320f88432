/*
 * Static access point for an EntityAdapter obtained from ServiceLocator, plus checks on entity and
 * material types that do not depend on the server version. The adapter is built on first use
 * through instance(), and the forwarding methods pass their arguments on to it. The projectile
 * helpers decide whether a projectile's item can be picked up or dropped. They read the item
 * through the Bukkit getter for each type, through Paper's getItemStack for arrows, or from the
 * adapter otherwise. Paper-only calls are guarded by PaperSupport.PAPER_SUPPORTED and by catching
 * NoSuchMethodError.
 */
package itemsadder.packet;

import org.bukkit.Material;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Egg;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.ThrownExpBottle;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.entity.Trident;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;
import org.jetbrains.annotations.Nullable;

public final class EntityHelper {

    private final EntityAdapter adapter;

    EntityHelper() {
        adapter = (EntityAdapter) ServiceLocator.get(EntityAdapter.class);
    }

    private static EntityHelper instance;

    /**
     * Creates the helper on the first call and reuses it afterwards. ServiceLocator is queried
     * only when the helper is created.
     */
    private static EntityHelper instance() {
        if (instance == null)
            instance = new EntityHelper();
        return instance;
    }

    public static EntityAdapter adapter() {
        return instance().adapter;
    }

    public static void setCanTick(ArmorStand stand, boolean status) {
        // Does nothing off Paper. On Paper builds that lack setCanTick, the NoSuchMethodError is
        // swallowed, so callers need no version check.
        if (!PaperSupport.PAPER_SUPPORTED)
            return;
        try {
            stand.setCanTick(status);
        } catch (NoSuchMethodError ignored) {
        }
    }


    public static void setHeadRotation(Entity entity, float yaw) {
        instance().adapter.setHeadRotation(entity, yaw);
    }

    public static void setNoGravity(Entity entity, boolean noGravity) {
        instance().adapter.setNoGravity(entity, noGravity);
    }

    public static void setStepHeight(Entity trackedEntity, float stepHeight) {
        instance().adapter.setStepHeight(trackedEntity, stepHeight);
    }

    @Deprecated
    public static void setBoundingBoxSize(Entity entity, double width, double height, double length) {
        instance().adapter.setBoundingBoxSize(entity, width, height, length);
    }

    @Deprecated
    public static void setBoundingBox(Entity entity, BoundingBox boundingBox) {
        instance().adapter.setBoundingBox(entity,
                boundingBox.getMinX(), boundingBox.getMaxX(),
                boundingBox.getMinY(), boundingBox.getMaxY(),
                boundingBox.getMinZ(), boundingBox.getMaxZ());
    }

    @Deprecated
    public static BoundingBox applyBoundingBox(
            Entity entity,
            double xMin, double xMax,
            double yMin, double yMax,
            double zMin, double zMax
    ) {
        // Sets the box through the adapter, then reads it back from the entity, so the caller gets
        // the box the entity actually holds.
        instance().adapter.setBoundingBox(entity, xMin, xMax, yMin, yMax, zMin, zMax);
        return entity.getBoundingBox();
    }

    public static boolean isFlyingMob(LivingEntity entity) {
        return switch (entity.getType()) {
            case BAT, BLAZE,
                    PARROT, PHANTOM,
                    ENDER_DRAGON, VEX,
                    GHAST, WITHER -> true;
            default -> false;
        };
    }

    public static boolean isExposedToSky(Entity entity) {
        // Only types that burn in the sun count. For those, sky light above 11 at the entity's
        // block (12 to 15) means exposed, so a zombie at sky light 11 returns false.
        if (!burnsInSun(entity.getType()))
            return false;

        return entity.getLocation().getBlock().getLightFromSky() > 11;
    }

    public static boolean burnsInSun(EntityType type) {
        return switch (type) {
            case PHANTOM, ZOMBIE,
                    ZOMBIE_VILLAGER, SKELETON,
                    STRAY, DROWNED -> true;
            default -> false;
        };
    }

    /**
     * Removes <code>projectile</code> from the world and drops its
     * item stack when relevant.
     */
    public static void dropAndRemove(org.bukkit.entity.Projectile projectile) {
        // The item is read and cloned before the projectile is removed, and any drop uses that
        // copy.
        ItemStack item = ProjectileItems.fromProjectile(projectile);
        if (item != null)
            item = item.clone();
        projectile.remove();

        // Arrows whose pickup status is not ALLOWED, such as CREATIVE_ONLY, are removed without a
        // drop. Other projectiles drop whenever an item was found.
        if (projectile instanceof Arrow arrow
                && arrow.getPickupStatus() != AbstractArrow.PickupStatus.ALLOWED)
            return;

        if (item != null)
            LocationFormatter.dropItemAt(projectile.getLocation(), item);
    }


    public static boolean isItemFrame(Material material) {
        return material == Material.ITEM_FRAME
                || material == Material.GLOW_ITEM_FRAME;
    }

    public static boolean isItemFrameType(EntityType type) {
        return type == EntityType.ITEM_FRAME
                || type == EntityType.GLOW_ITEM_FRAME;
    }

    public static boolean isPickupable(Projectile projectile) {
        return switch (projectile.getType()) {
            // A trident counts as pickupable only with loyalty 0 or below. An arrow counts unless
            // its status is DISALLOWED, so CREATIVE_ONLY arrows count.
            case ARROW, SPECTRAL_ARROW, TRIDENT -> projectile instanceof Trident
                    ? ProjectileItems.getLoyaltyLevel(getProjectileItem(projectile)) <= 0
                    : projectile instanceof AbstractArrow arrow
                    ? arrow.getPickupStatus() != AbstractArrow.PickupStatus.DISALLOWED
                    : true;
            default -> false;
        };
    }

    @Nullable
    public static ItemStack getProjectileItem(Projectile projectile) {
        try {
            // Thrown items use their own getItem. Arrows and tridents use Paper's getItemStack
            // when Paper is present and the adapter otherwise, and any other type gives null. A
            // NoSuchMethodError from an older API also gives null.
            return switch (projectile.getType()) {
                case EXPERIENCE_BOTTLE -> ((ThrownExpBottle) projectile).getItem();
                case EGG -> ((Egg) projectile).getItem();
                case ENDER_PEARL -> ((EnderPearl) projectile).getItem();
                case POTION -> ((ThrownPotion) projectile).getItem();
                case SNOWBALL -> ((Snowball) projectile).getItem();
                default -> projectile instanceof AbstractArrow
                        ? PaperSupport.PAPER_SUPPORTED
                        ? ((AbstractArrow) projectile).getItemStack()
                        : adapter().getProjectileItem(projectile)
                        : null;
            };
        } catch (NoSuchMethodError ignored) {
        }

        return null;
    }
}
