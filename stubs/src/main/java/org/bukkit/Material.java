// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, DIRT, EMERALD, PAPER, APPLE, DIAMOND_SWORD, DIAMOND_HELMET, PLAYER_HEAD,
    SPAWNER, LIGHT, OBSERVER, WATER, OAK_FENCE, CHORUS_PLANT, MUSHROOM_STEM, BROWN_MUSHROOM_BLOCK, RED_MUSHROOM_BLOCK, PURPLE_CONCRETE, ARROW, ITEM_FRAME, GLOW_ITEM_FRAME, GRASS_BLOCK;

    /** The material of a name such as "stone", "minecraft:stone" or "STONE"; null when there is none. */
    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("[ -]", "_");
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean isAir() {
        return this == AIR;
    }
}
