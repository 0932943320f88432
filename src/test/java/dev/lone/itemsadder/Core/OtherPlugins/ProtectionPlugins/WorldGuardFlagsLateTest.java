/*
 * Checks that when WorldGuard is already enabled before this plug-in loads, the plug-in still
 * starts, and the sit flag ends up neither in WorldGuard's registry nor in Flags.
 */
package dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sk89q.worldguard.WorldGuard;

import dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins.Plugins.Flags;

import itemsadder.packet.PluginHost;

import org.bukkit.craftbukkit.v1_21_R5.CraftServer;
import org.junit.jupiter.api.Test;

/** This plug-in is loaded after WorldGuard has enabled, as a plug-in loaded while the server runs. */
class WorldGuardFlagsLateTest
{
    static final CraftServer server = CraftServer.start();

    static
    {
        server.loadPlugin(PluginHost.protocolLib());
        server.loadPlugin(PluginHost.worldGuard());
        // The first enablePlugins pass enables ProtocolLib and WorldGuard. Only then is plugin.yml
        // loaded and enabled in a second pass, so flag registration meets a WorldGuard that is
        // already running.
        server.enablePlugins();
        server.loadPlugin("plugin.yml");
        server.enablePlugins();
    }

    @Test
    void flagsRefusedByAnEnabledWorldGuardStayUnregisteredAndTheStartGoesOn()
    {
        assertTrue(server.getPluginManager().isPluginEnabled("CustomContent"));
        assertNull(WorldGuard.getInstance().getFlagRegistry().get("ia-furniture-sit"));
        assertNull(Flags.FURNITURE_SIT);
    }
}
