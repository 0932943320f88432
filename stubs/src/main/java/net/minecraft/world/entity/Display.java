// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.World;

public abstract class Display extends Entity {
    public Display(EntityTypes<?> type, World level) {
        super(type, level);
    }

    public static class ItemDisplay extends Display {
        public ItemDisplay(EntityTypes<?> type, World level) {
            super(type, level);
        }
    }
}
