// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.core;

public interface HolderLookup {
    /** The registries a world gives to what it loads and saves. */
    interface a {
    }
}
