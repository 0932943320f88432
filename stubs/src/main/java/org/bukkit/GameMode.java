// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit;

public enum GameMode {
    CREATIVE, SURVIVAL, ADVENTURE, SPECTATOR
}
