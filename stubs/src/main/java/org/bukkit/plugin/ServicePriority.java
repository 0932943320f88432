// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
