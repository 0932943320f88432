package itemsadder.packet;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.entity.Player;

/**
 * A player's HUDs, drawn together on the action bar. Each HUD is moved to its x, drawn, then moved
 * back by its x and its width, so every HUD starts from the bar's centre whatever the others draw.
 * The widths are those of the last recalculateOffsets().
 */
public class PlayerHudsHolder {
    private final Player player;
    private final Map<String, PlayerHud> huds = new LinkedHashMap<>();
    private final Map<PlayerHud, Integer> backOffsets = new HashMap<>();

    PlayerHudsHolder(Player player, Iterable<PlayerHud> huds) {
        this.player = player;
        for (PlayerHud hud : huds)
            this.huds.put(hud.hudId, hud);
        recalculateOffsets();
    }

    public PlayerHud getHud(String hudId) {
        return huds.get(hudId);
    }

    public void recalculateOffsets() {
        for (PlayerHud hud : huds.values())
            backOffsets.put(hud, -(hud.x + hud.getWidth()));
    }

    /**
     * Sends the HUD line to the player's action bar.
     */
    public void update() {
        StringBuilder line = new StringBuilder();
        for (PlayerHud hud : huds.values())
            line.append(PixelOffsets.applyOffset(hud.render(), hud.x)).append(PixelOffsets.applyOffset("", backOffsets.get(hud)));
        ((MessageBridge) ServiceLocator.get(MessageBridge.class)).sendActionBar(player, line.toString());
    }
}
