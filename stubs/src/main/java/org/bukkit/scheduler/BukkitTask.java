// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.scheduler;

public interface BukkitTask {
}
