// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity.ai.navigation;

/** Moves a mob along a path; the stand-in mobs follow none. */
public class NavigationAbstract {
    /** Stops moving. */
    public void n() {
    }
}
