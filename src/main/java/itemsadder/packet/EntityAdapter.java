package itemsadder.packet;

import com.comphenix.protocol.events.PacketEvent;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Per-version entity operations. EntityHelper obtains its implementation through ServiceLocator.
 */
public interface EntityAdapter {

    void setHeadRotation(Entity entity, float yaw);

    float getYaw(Entity entity);

    float getHeadRotation(Entity entity);

    void setYaw(Entity entity, float yaw);

    void setNoGravity(Entity entity, boolean noGravity);

    void sendMetadata(Entity entity);

    void setStepHeight(Entity entity, float stepHeight);

    @Deprecated
    void setBoundingBoxSize(Entity entity, double width, double height, double length);

    @Deprecated
    void setBoundingBox(Entity entity, double minX, double maxX, double minY, double maxY, double minZ, double maxZ);

    void teleport(Entity entity, double x, double y, double z, float yaw, float pitch, boolean detachPrevious);

    void moveTo(Entity entity, double x, double y, double z);

    void clearLevelCallback(Entity entity);

    void setAware(Mob mob, boolean aware);

    void setDimensions(Entity entity, float width, float height);

    boolean isMob(Entity entity);

    void destroyEntity(Player player, int entityId);

    void destroyEntities(Player player, int... entityIds);

    /**
     * @param projectile The projectile to get the item from.
     * @return The item from the projectile.
     */
    @Nullable
    ItemStack getProjectileItem(Projectile projectile);

    void broadcastEntityStatus(Entity entity, byte id);

    /**
     * Briefly rotates the entity back and forth: armor stands get status 32,
     * item displays an animated turn of their left rotation.
     */
    default void spin(Entity entity) {
        // Pattern switch on the runtime type. Null and all other entities reach the empty last
        // case and do nothing.
        switch (entity) {
            case ArmorStand stand:
                broadcastEntityStatus(stand, (byte) 32);
                return;
            case ItemDisplay display:
                // A delay of 0 and a duration of 2 make each change animate across the 2L gap
                // before the next scheduled step.
                display.setInterpolationDelay(0);
                display.setInterpolationDuration(2);
                // 3 degrees is about 0.0524 radians, applied about the Y axis.
                float degValue = (float) Math.toRadians(3.0D);
                Transformation transformation = display.getTransformation();
                // Copied before any mutation so the last step can restore the exact starting
                // rotation.
                final Quaternionf initial = new Quaternionf(transformation.getLeftRotation());
                final Quaternionf ahead = new Quaternionf().fromAxisAngleRad(new Vector3f(0.0F, 1.0F, 0.0F), degValue);
                final Quaternionf behind = new Quaternionf().fromAxisAngleRad(new Vector3f(0.0F, 1.0F, 0.0F), -degValue);
                // Step one turns the rotation by +3 degrees, giving initial times ahead.
                transformation.getLeftRotation().mul(ahead);
                display.setTransformation(transformation);

                TaskScheduler.runLater(() -> {
                    // Multiplying by behind cancels ahead and swings the display back to where it
                    // started. The same transformation object is mutated and resent.
                    transformation.getLeftRotation().mul(behind);
                    display.setTransformation(transformation);
                    TaskScheduler.runLater(() -> {
                        // The last step overwrites with the saved copy, so float error from the
                        // two multiplications does not build up over repeated spins.
                        transformation.getLeftRotation().set(initial);
                        display.setTransformation(transformation);
                    }, 2L);
                }, 2L);
                return;
            case null, default:
        }
    }

    /**
     * Sends a shulker that exists only in packets to the players near the location.
     *
     * @return The shulker's entity id, for destroyEntity.
     */
    int spawnFakeShulker(Location location);

    /**
     * Sets the entity's scale back to 1 and sends its attributes to the player.
     */
    void resetScale(Player player, LivingEntity entity);

    void setInvisibleInPacket(PacketEvent event, boolean invisible);

    void sendInvisible(LivingEntity entity, boolean invisible);

    void hideEquipment(Player player);

    void showEquipment(Player player);

    /**
     * Checks if the entity matches the {@link NbtMatchRule}.
     *
     * @param entity The entity to check.
     * @param rule   The rule to check.
     * @return <code>true</code> if the entity matches the rule,
     * <code>false</code> otherwise.
     */
    boolean matches(Entity entity, NbtMatchRule rule);

    /**
     * Checks if the entity is a mob with a live target and a melee, bow or crossbow attack goal.
     *
     * @param entity The entity to check.
     * @return <code>true</code> if the entity is attacking,
     * <code>false</code> otherwise.
     */
    boolean isAttacking(Entity entity);

    /**
     * Sets the base value of an attribute of the entity. An entity without the attribute is left
     * as it is.
     *
     * @param entity The entity to modify.
     * @param key    The key of the attribute.
     * @param amount The new base value.
     */
    void setAttributeBase(LivingEntity entity, NamespacedKey key, double amount);

    /**
     * @param entity The entity to check.
     * @return Where the mob is heading: its live target's position, else its walk target; null
     * when it has no walk target or is not a mob.
     */
    @Nullable
    Location getMoveTarget(LivingEntity entity);

    /**
     * @param entity The entity to check.
     * @return <code>true</code> if the entity is jumping, or off the ground and moving down faster
     * than 0.08, <code>false</code> otherwise.
     */
    boolean isJumpingOrFalling(@UnknownNullability LivingEntity entity);

    /**
     * @param type The entity type to check.
     * @return The entity kind of the entity type.
     */
    @Nullable
    EntityKind getEntityKind(EntityType type);

    /**
     * Checks if the entity is angry at the other entity.
     *
     * @param entity The entity to check.
     * @param target The target to check.
     * @return <code>true</code> if the entity can be angered and is angry at the target,
     * <code>false</code> otherwise.
     */
    boolean isAngryAt(LivingEntity entity, LivingEntity target);

    /**
     * May return null. The world argument must not be null.
     */
    @Nullable
    Entity findEntity(@NotNull World world, UUID uuid);

    @Nullable
    Entity findEntityById(@NotNull World world, int id);
}
