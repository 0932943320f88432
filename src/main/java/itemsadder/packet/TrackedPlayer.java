package itemsadder.packet;

import org.bukkit.entity.Player;

/**
 * A player a virtual entity is shown to, with what that player receives.
 */
public class TrackedPlayer {
    public final Player player;
    boolean visible = true;
    boolean equipmentHidden;
    boolean receivesPositions = true;
    boolean receivesMetadata = true;

    public TrackedPlayer(Player player) {
        this.player = player;
    }

    /**
     * Whether the entity is spawned for the player.
     */
    public boolean isVisible() {
        return visible;
    }

    public boolean isEquipmentHidden() {
        return equipmentHidden;
    }

    /**
     * Whether the player receives position updates.
     */
    public boolean receivesPositions() {
        return receivesPositions;
    }

    /**
     * Whether the player receives metadata updates.
     */
    public boolean receivesMetadata() {
        return receivesMetadata;
    }
}
