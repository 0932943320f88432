// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.block;

import org.bukkit.Material;

public interface BlockState {
    Material getType();
}
