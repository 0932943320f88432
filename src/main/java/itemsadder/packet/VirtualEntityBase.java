package itemsadder.packet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * A display that exists only on clients, as packets. A subclass builds its entities and their
 * packets; this base keeps what those packets are built from (ids, positions, dirty flags, cached
 * equipment packets, looks) and moves the display with its entity.
 */
public abstract class VirtualEntityBase {
    /**
     * Where the display is; its yaw turns the armor stand.
     */
    protected final Location location;
    protected final boolean useSkin;
    /**
     * Texture value of the head shown when useSkin is on; null shows the potion item.
     */
    protected @Nullable String playerSkin;
    protected int potionColor;
    protected boolean enchanted;
    protected boolean glowing;
    /**
     * Sends updates even when nothing changed or nobody is tracking.
     */
    protected boolean forceSend;

    protected int armorStandId;
    protected int cloudId;
    protected PositionSnapshot armorStandPosition;
    protected PositionSnapshot cloudPosition;
    protected double cloudYOffset;
    /**
     * Positions sent by a forced teleport, taken by updateSnapshots.
     */
    protected PositionSnapshot syncedCloudPosition;
    protected PositionSnapshot syncedArmorStandPosition;
    /**
     * Positions of the last move, against which the next move raises the dirty flags.
     */
    protected PositionSnapshot lastCloudPosition;
    protected PositionSnapshot lastArmorStandPosition;
    protected boolean poseDirty;
    protected boolean cloudDirty;
    protected boolean armorStandDirty;

    /**
     * Equipment packets by equipment id.
     */
    protected final Map<Integer, Object> cachedEquipmentNormal = new HashMap<>();
    protected final Map<Integer, Object> cachedEquipmentHurt = new HashMap<>();

    protected VirtualEntityBase(Location location, boolean useSkin) {
        this.location = location.clone();
        this.useSkin = useSkin;
    }

    public abstract void setArmorPose(float x, float y, float z);

    public abstract void sendBundleTo(List players);

    public abstract void sendSpawnPackets(TrackedPlayer trackedPlayer);

    public abstract void sendDestroyTo(TrackedPlayer trackedPlayer);

    public abstract void sendEquipment(List players, int equipmentId);

    public abstract void sendEquipmentTo(TrackedPlayer trackedPlayer, int equipmentId);

    public abstract void sendCustomEquipment(List players, int equipmentId);

    public abstract void showItemTo(@Nullable Player excludedPlayer, List players, ItemStack item);

    public abstract void sendArmorUpdate(List players);

    public abstract void sendUpdates(boolean forceTp, @Nullable LivingEntity syncEntity, List players);

    public abstract void sendFlagsUpdate(List players);

    public abstract void sendAttributesUpdate(Player player);

    public abstract void sendPacketObject(Player player, Object packet);

    /**
     * Turns the display to the yaw; false when it already faces it. A turn is sent with the next
     * armor stand teleport.
     */
    public boolean setYaw(float yaw) {
        if (isNearlyEqual(location.getYaw(), yaw))
            return false;
        location.setYaw(yaw);
        armorStandDirty = true;
        return true;
    }

    /**
     * Moves the display with its entity; each part that moved since the last move is marked
     * dirty, so the next update teleports it.
     */
    public void moveTo(Location location) {
        this.location.setX(location.getX());
        this.location.setY(location.getY());
        this.location.setZ(location.getZ());
        armorStandPosition = new PositionSnapshot(location.getX(), location.getY(), location.getZ());
        cloudPosition = armorStandPosition.copy();
        if (!armorStandPosition.equals(lastArmorStandPosition)) {
            armorStandDirty = true;
            lastArmorStandPosition = armorStandPosition.copy();
        }
        if (!cloudPosition.equals(lastCloudPosition)) {
            cloudDirty = true;
            lastCloudPosition = cloudPosition.copy();
        }
    }

    /**
     * Takes the current positions as the ones a forced teleport sends.
     */
    protected void updateSnapshots() {
        syncedCloudPosition = cloudPosition.copy();
        syncedArmorStandPosition = armorStandPosition.copy();
    }

    protected static boolean isNearlyEqual(float a, float b) {
        return Math.abs(a - b) < 0.001f;
    }

    /**
     * A player head wearing the skin texture.
     */
    protected static ItemStack createSkinItem(String texture) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        ((ItemBridge) ServiceLocator.get(ItemBridge.class)).setSkinTexture(head, texture);
        return head;
    }
}
