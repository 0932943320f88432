/*
 * Lazily creates one shared instance, and tryHookChat stores the chat provider from Bukkit's
 * services manager in the public chat field.
 */
package dev.lone.itemsadder.Core.OtherPlugins.Vault;

import net.milkbowl.vault.chat.Chat;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * The hook into Vault: holds Vault's chat service once it is registered.
 */
public class VaultHook {
    private static VaultHook instance;

    public Chat chat;

    public static VaultHook inst() {
        if (instance == null)
            instance = new VaultHook();
        return instance;
    }

    public void tryHookChat() {
        RegisteredServiceProvider<Chat> provider = Bukkit.getServicesManager().getRegistration(Chat.class);
        // Without a provider, chat keeps its previous value, which is null until a hook succeeds,
        // and the error is reported only if an error consumer is set.
        if (provider != null)
            chat = provider.getProvider();
        else if (GenericVaultManager.errorConsumer != null)
            GenericVaultManager.errorConsumer.accept("No Vault chat service is registered.");
    }
}
