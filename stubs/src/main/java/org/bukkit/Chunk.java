// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit;

import org.bukkit.persistence.PersistentDataHolder;

public interface Chunk extends PersistentDataHolder {
    World getWorld();
}
