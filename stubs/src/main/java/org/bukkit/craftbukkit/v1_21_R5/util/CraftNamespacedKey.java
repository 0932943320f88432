// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5.util;

import net.minecraft.resources.MinecraftKey;

import org.bukkit.NamespacedKey;

public final class CraftNamespacedKey {
    private CraftNamespacedKey() {
    }

    public static MinecraftKey toMinecraft(NamespacedKey key) {
        return new MinecraftKey(key.getNamespace(), key.getKey());
    }

    public static NamespacedKey fromMinecraft(MinecraftKey key) {
        return new NamespacedKey(key.namespace(), key.path());
    }
}
