// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level;

import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;

public abstract class World {
    private CraftWorld world;

    public CraftWorld getWorld() {
        return world;
    }

    public void setWorld(CraftWorld world) {
        this.world = world;
    }
}
