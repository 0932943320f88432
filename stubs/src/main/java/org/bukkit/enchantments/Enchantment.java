// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

public final class Enchantment {
    public static final Enchantment SHARPNESS = new Enchantment(NamespacedKey.minecraft("sharpness"));
    public static final Enchantment LOYALTY = new Enchantment(NamespacedKey.minecraft("loyalty"));

    private final NamespacedKey key;

    private Enchantment(NamespacedKey key) {
        this.key = key;
    }

    public NamespacedKey getKey() {
        return key;
    }
}
