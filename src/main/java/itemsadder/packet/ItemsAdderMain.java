/*
 * Holds the plug-in's live instance and builds its parts in two steps. The constructor reads
 * config.yml into the content manager, biomes, entity registry, font images, player stats and
 * HUDs. enable then registers the version-specific implementations with ServiceLocator, the
 * listeners, the HUD timer and the optional hooks. Static getters hand the instance and its
 * content manager to other classes, and disable clears ServiceLocator.
 */
package itemsadder.packet;

import dev.lone.itemsadder.Core.OtherPlugins.MythicMobs.MythicMobsHook;
import dev.lone.itemsadder.Core.OtherPlugins.PAPI.PAPI_FontImages;
import dev.lone.itemsadder.Core.OtherPlugins.PAPI.PAPI_PlayerStats;
import dev.lone.itemsadder.Core.OtherPlugins.Vault.GenericVaultManager;
import dev.lone.itemsadder.Main;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * The plug-in's core: loads its data from config.yml, registers the v1_21_R5 implementations with
 * ServiceLocator, then hooks the other plug-ins that are enabled.
 */
public class ItemsAdderMain {
    /**
     * Set at the start of the constructor, so the getters return null until an instance is built,
     * and after that the latest one built.
     */
    private static ItemsAdderMain instance;

    final Main plugin;
    final ContentManager manager;
    final List<BiomeDefinition> biomes;
    public final ContentRegistry registry;
    public final FontImagesManager fontImages;
    public final PlayerStats playerStats;
    public final HudManager hudManager;

    public ItemsAdderMain(Main plugin) {
        // Assigned before the parts below are built, so getInstance already returns this object
        // while they are constructed.
        instance = this;
        this.plugin = plugin;
        // Writes the bundled config.yml only when none exists, so getConfig below sees the default
        // keys.
        plugin.saveDefaultConfig();
        FileConfiguration config = plugin.getConfig();
        this.manager = new ContentManager(config);
        this.biomes = BiomeDefinition.load(config.getConfigurationSection("biomes"));
        // The registry is built only here; enable later registers
        // CustomEntityRegistry.getInstance() as a listener.
        new CustomEntityRegistry(config.getConfigurationSection("entities"));
        Config.useInjection = config.getBoolean("use-injection");
        // A section missing from the config is passed on as null; HudManager, for example, then
        // gives players no HUDs.
        registry = new ContentRegistry(config.getConfigurationSection("font_images"));
        fontImages = new FontImagesManager(registry);
        playerStats = new PlayerStats(plugin, config.getConfigurationSection("player_stats"));
        hudManager = new HudManager(config.getConfigurationSection("huds"), registry);
    }

    public static ItemsAdderMain getInstance() {
        return instance;
    }

    public static ContentManager getManager() {
        return instance.manager;
    }

    /**
     * Goes through getManager, so it needs an instance to have been built.
     */
    public static boolean isCustomBlock(Block block) {
        return getManager().getBlockManager(block.getLocation()).isCustomBlock(block);
    }

    public void enable() {
        // ItemStackNbtUtils.getItemStack looks up this ItemBridge, and PacketSender looks up the
        // PacketBridge below.
        ServiceLocator.register(ItemBridge.class, new NmsItemAdapter());
        ServiceLocator.register(PacketBridge.class, new PacketSender4());
        ServiceLocator.register(NmsBridge.class, new V1215PlayerAdapter());
        BiomeAdapter biomeAdapter = new BiomeAdapterImpl();
        ServiceLocator.register(BiomeAdapter.class, biomeAdapter);
        // The biomes loaded in the constructor are handed over only once their adapter is
        // registered.
        biomeAdapter.registerBiomes(biomes);
        ServiceLocator.register(EntityAdapter.class, new EntityNmsAdapter());
        ServiceLocator.register(MobGoalSupport.class, new MobGoalSupport());
        Bukkit.getPluginManager().registerEvents(CustomEntityRegistry.getInstance(), plugin);
        // Each hook is added only when its plug-in is enabled at the moment enable runs.
        if (Bukkit.getPluginManager().isPluginEnabled("MythicMobs"))
            Bukkit.getPluginManager().registerEvents(new MythicMobsHook(), plugin);
        ServiceLocator.register(BlockBehavior.class, new SpawnerBlockHandler());
        ServiceLocator.register(BlockUpdater.class, new V1215BlockUpdater());
        ServiceLocator.register(MessageBridge.class, new BukkitChatBridge1215());
        hudManager.enable(plugin);
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            new PAPI_FontImages().register();
            new PAPI_PlayerStats().register();
        }
        if (Bukkit.getPluginManager().isPluginEnabled("Vault"))
            GenericVaultManager.init(error -> PluginLog.warn("Vault: " + error));
        PluginLog.info("Enabled.");
    }

    public void disable() {
        // Clears ServiceLocator, where enable registered the bridges and handlers.
        ServiceLocator.clear();
    }
}
