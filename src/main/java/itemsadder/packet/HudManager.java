package itemsadder.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

/**
 * Gives each online player the HUDs config.yml defines under huds (quantity HUDs).
 */
public class HudManager implements Listener {
    /**
     * Ticks between two redraws: the client shows an action bar for about two seconds.
     */
    static final long REDRAW_PERIOD = 20;
    public final Map<Player, PlayerHudsHolder> hudsHolders = new ConcurrentHashMap<>();
    private final ConfigurationSection section;
    private final ContentRegistry registry;

    HudManager(ConfigurationSection section, ContentRegistry registry) {
        this.section = section;
        this.registry = registry;
    }

    /**
     * Players online now get their HUDs at once, the others when they join; every online player's
     * HUD line is redrawn each REDRAW_PERIOD ticks, so it stays on screen.
     */
    void enable(Plugin plugin) {
        Bukkit.getPluginManager().registerEvents(this, plugin);
        Bukkit.getOnlinePlayers().forEach(this::add);
        Bukkit.getScheduler().runTaskTimer(plugin, () -> hudsHolders.values().forEach(PlayerHudsHolder::update), REDRAW_PERIOD, REDRAW_PERIOD);
    }

    private void add(Player player) {
        List<PlayerHud> huds = new ArrayList<>();
        if (section != null)
            for (String id : section.getKeys(false))
                huds.add(new PlayerQuantityHud(id, section.getConfigurationSection(id), registry));
        hudsHolders.put(player, new PlayerHudsHolder(player, huds));
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        add(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        hudsHolders.remove(event.getPlayer());
    }

    public void setHudValue(Player player, String hudId, float value) {
        ((PlayerQuantityHud) hudsHolders.get(player).getHud(hudId)).setValue(value);
    }
}
