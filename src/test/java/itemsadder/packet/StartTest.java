/*
 * Starts fresh servers to check that the plug-in enables with its singletons and config file, and
 * that it does not load without ProtocolLib.
 */
package itemsadder.packet;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lone.itemsadder.Core.OtherPlugins.Vault.GenericVaultManager;
import dev.lone.itemsadder.Main;

import org.bukkit.craftbukkit.v1_21_R5.CraftServer;
import org.junit.jupiter.api.Test;

class StartTest
{
    @Test
    void theHostEnablesThePluginAndNothingHooksVaultWithoutIt()
    {
        PluginHost host = new PluginHost();
        assertTrue(host.plugin.isEnabled());
        assertSame(host.plugin, Main.getPlugin());
        assertSame(host.plugin, ItemsAdderMain.getInstance().plugin);
        assertTrue(new java.io.File(host.plugin.getDataFolder(), "config.yml").isFile());
        assertFalse(GenericVaultManager.hasHooked());

        // After shutdown, ServiceLocator is expected to refuse lookups with IllegalStateException.
        host.server.shutdown();
        assertThrows(IllegalStateException.class, () -> ServiceLocator.get(PacketBridge.class));
    }

    @Test
    void theHostDoesNotLoadThePluginWithoutProtocolLib()
    {
        // No ProtocolLib is loaded on this server, so loadPlugin is expected to return null.
        CraftServer server = CraftServer.start();
        assertNull(server.loadPlugin("plugin.yml"));
    }
}
