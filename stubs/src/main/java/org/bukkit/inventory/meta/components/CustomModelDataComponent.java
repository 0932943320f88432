// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.inventory.meta.components;

import java.util.List;

import org.bukkit.Color;

public interface CustomModelDataComponent {
    List<Float> getFloats();

    List<Color> getColors();

    void setColors(List<Color> colors);
}
