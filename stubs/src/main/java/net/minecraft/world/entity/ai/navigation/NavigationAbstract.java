// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity.ai.navigation;

/** Moves a mob along a path. */
public class NavigationAbstract {
    private boolean moving;

    /** Stops moving. */
    public void n() {
        moving = false;
    }

    public boolean isMoving() {
        return moving;
    }
}
