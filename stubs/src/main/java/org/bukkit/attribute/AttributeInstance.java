// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.attribute;

public interface AttributeInstance {
    double getBaseValue();

    void setBaseValue(double value);
}
