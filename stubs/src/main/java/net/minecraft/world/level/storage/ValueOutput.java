// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.storage;

/** Data written when something saves. */
public interface ValueOutput {
    void putString(String key, String value);

    void putFloat(String key, float value);
}
