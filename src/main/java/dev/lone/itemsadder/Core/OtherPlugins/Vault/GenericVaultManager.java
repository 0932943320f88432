/*
 * Stores an error callback and, when the Vault plugin is enabled, fills the shared static hook
 * from VaultHook.inst() and tries to hook chat; hasHooked reports whether the hook is set.
 */
package dev.lone.itemsadder.Core.OtherPlugins.Vault;

import java.util.function.Consumer;

import org.bukkit.Bukkit;

@Deprecated
public class GenericVaultManager {
    public static VaultHook vaultHook;
    static Consumer errorConsumer;

    public static void init(final Consumer errorConsumer) {
        GenericVaultManager.errorConsumer = errorConsumer;
        tryInitVault();
    }

    public static boolean hasHooked() {
        return vaultHook != null;
    }

    private static boolean isPluginActive(String pluginName) {
        return Bukkit.getPluginManager().isPluginEnabled(pluginName);
    }

    public static void tryInitVault() {
        if (isPluginActive("Vault")) {
            // Repeat calls keep the existing hook and retry chat hooking only while chat is still
            // null.
            if (vaultHook == null)
                vaultHook = VaultHook.inst();

            if (vaultHook.chat == null)
                vaultHook.tryHookChat();
        }
    }

}
