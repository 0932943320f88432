// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.potion;

import org.bukkit.NamespacedKey;

public final class PotionEffectType {
    public static final PotionEffectType SPEED = new PotionEffectType("speed");
    public static final PotionEffectType POISON = new PotionEffectType("poison");
    public static final PotionEffectType MINING_FATIGUE = new PotionEffectType("mining_fatigue");

    private final NamespacedKey key;

    private PotionEffectType(String key) {
        this.key = NamespacedKey.minecraft(key);
    }

    public NamespacedKey getKey() {
        return key;
    }
}
