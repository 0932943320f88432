// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

import org.bukkit.permissions.Permissible;

public interface CommandSender extends Permissible, Audience {
    void sendMessage(String message);

    String getName();
}
