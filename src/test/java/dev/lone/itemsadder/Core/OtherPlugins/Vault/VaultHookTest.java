/*
 * Checks that a host started with Vault leaves GenericVaultManager hooked, with a chat service
 * named Vault.
 */
package dev.lone.itemsadder.Core.OtherPlugins.Vault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import itemsadder.packet.PluginHost;

import org.junit.jupiter.api.Test;

class VaultHookTest
{
    @Test
    void withVaultEnabledTheHookHoldsItsChatService()
    {
        // Only the construction matters here; the hook state is read statically afterwards.
        new PluginHost(PluginHost.vault());
        assertTrue(GenericVaultManager.hasHooked());
        assertEquals("Vault", GenericVaultManager.vaultHook.chat.getName());
    }
}
