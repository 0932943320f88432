// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {

    boolean isCancelled();
}
