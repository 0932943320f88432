/*
 * Each instance starts its own server, so tests that share one host also share its world, player
 * and plug-in state; the static factories supply descriptors for other plug-ins to pass to the
 * constructor.
 */
package itemsadder.packet;

import dev.lone.itemsadder.Main;

import org.bukkit.craftbukkit.v1_21_R5.CraftServer;
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Boots the stand-in server as ExampleHost does: one world, one player, the ProtocolLib replacement
 * (a dependency), the given other plug-ins, then this plug-in from its plugin.yml; all are loaded
 * before any is enabled.
 */
public final class PluginHost
{
    /**
     * Field initializers run before the constructor body, so the world and Steve exist before any
     * plug-in is loaded.
     */
    public final CraftServer server = CraftServer.start();
    public final CraftWorld world = server.createWorld("world");
    public final CraftPlayer player = server.addPlayer("Steve", world);
    public final Main plugin;

    public PluginHost(PluginDescriptionFile... otherPlugins)
    {
        // ProtocolLib is loaded first; StartTest shows that without it, loading plugin.yml returns
        // null.
        server.loadPlugin(protocolLib());
        for (PluginDescriptionFile other : otherPlugins)
            server.loadPlugin(other);
        plugin = (Main) server.loadPlugin("plugin.yml");
        server.enablePlugins();
    }

    /**
     * Each factory returns a new descriptor holding a plug-in name, a version and a main class
     * name.
     */
    public static PluginDescriptionFile vault()
    {
        return new PluginDescriptionFile("Vault", "1.7.3", "net.milkbowl.vault.Vault");
    }

    public static PluginDescriptionFile mythicMobs()
    {
        return new PluginDescriptionFile("MythicMobs", "5.6.0", "io.lumine.mythic.bukkit.MythicBukkit");
    }

    public static PluginDescriptionFile protocolLib()
    {
        return new PluginDescriptionFile("ProtocolLib", "5.3.0", "com.comphenix.protocol.ProtocolLibrary");
    }

    public static PluginDescriptionFile worldGuard()
    {
        return new PluginDescriptionFile("WorldGuard", "7.0.14", "com.sk89q.worldguard.bukkit.WorldGuardPlugin");
    }

    public static PluginDescriptionFile placeholderApi()
    {
        return new PluginDescriptionFile("PlaceholderAPI", "2.11.6", "me.clip.placeholderapi.PlaceholderAPIPlugin");
    }
}
