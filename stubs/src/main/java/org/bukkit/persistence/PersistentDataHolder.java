// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.persistence;

public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
