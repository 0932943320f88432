// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ServicesManager getServicesManager();

    ConsoleCommandSender getConsoleSender();

    boolean isPrimaryThread();

    Collection<? extends Player> getOnlinePlayers();

    World getWorld(String name);

    List<World> getWorlds();

    int getViewDistance();
}
