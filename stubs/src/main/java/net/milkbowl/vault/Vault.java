// Small working replacement for the Vault plug-in: a plug-in named Vault that registers its chat
// service with the server's services manager.
package net.milkbowl.vault;

import net.milkbowl.vault.chat.Chat;

import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {
    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Chat.class, new Chat() {
            @Override
            public String getName() {
                return "Vault";
            }
        }, this, ServicePriority.Normal);
    }
}
