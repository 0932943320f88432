// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;

public enum Attribute {
    SCALE, STEP_HEIGHT;

    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase());
    }
}
