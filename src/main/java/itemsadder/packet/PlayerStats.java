package itemsadder.packet;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * Player stats: config.yml names each stat under player_stats with its default value. A player's
 * own value is kept in the player's data container under the key "<plug-in>:<stat>".
 */
public class PlayerStats {
    private final Plugin plugin;
    private final Map<String, Float> defaults = new HashMap<>();

    PlayerStats(Plugin plugin, ConfigurationSection section) {
        this.plugin = plugin;
        if (section != null)
            for (String stat : section.getKeys(false))
                defaults.put(stat, (float) section.getDouble(stat));
    }

    /**
     * The player's value of the stat (its default until the player has one); fallback for a stat
     * config.yml does not define.
     */
    public float getStat(Player player, String stat, float fallback) {
        Float defaultValue = defaults.get(stat);
        if (defaultValue == null)
            return fallback;
        return player.getPersistentDataContainer().getOrDefault(new NamespacedKey(plugin, stat), PersistentDataType.FLOAT, defaultValue);
    }
}
