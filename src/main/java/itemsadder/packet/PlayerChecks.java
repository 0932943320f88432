package itemsadder.packet;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;

/**
 * Checks on players before the plug-in changes what their client shows.
 */
final class PlayerChecks {
    private PlayerChecks() {
    }

    /**
     * Whether the player breaks blocks over time (survival or adventure), so the mining-fatigue
     * effect that hides the client's own breaking applies; creative and spectator players do not.
     */
    static boolean needsMiningFatigue(Player player) {
        return player.getGameMode() == GameMode.SURVIVAL || player.getGameMode() == GameMode.ADVENTURE;
    }
}
