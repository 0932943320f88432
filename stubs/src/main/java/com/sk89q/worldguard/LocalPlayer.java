// Small working replacement for WorldGuard (outside plug-in): only the members this project and its tests call.
package com.sk89q.worldguard;

/** A player as WorldGuard sees it. */
public abstract class LocalPlayer {
    public abstract boolean hasPermission(String permission);
}
