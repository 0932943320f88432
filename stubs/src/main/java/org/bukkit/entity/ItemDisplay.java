// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public interface ItemDisplay extends Entity {
    void setInterpolationDelay(int ticks);

    void setInterpolationDuration(int ticks);

    /** A copy of the display's transformation. */
    Transformation getTransformation();

    void setTransformation(Transformation transformation);
}
