// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

/** A world's game rules; each boolean rule has its default until set. */
public class GameRules {
    /** mobGriefing */
    public static final GameRuleKey d = new GameRuleKey("mobGriefing", true);
    /** universalAnger */
    public static final GameRuleKey Q = new GameRuleKey("universalAnger", false);

    private final Map<GameRuleKey, Boolean> values = new HashMap<>();

    public record GameRuleKey(String name, boolean defaultValue) {
    }

    /** The rule's value. */
    public boolean c(GameRuleKey key) {
        return values.getOrDefault(key, key.defaultValue());
    }
}
