// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData {
    Material getMaterial();
}
