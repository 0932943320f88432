// Small working replacement for WorldGuard (outside plug-in): only the members this project and its tests call.
package com.sk89q.worldguard.protection.flags;

/** The built-in flags the project reads. */
public final class Flags {
    public static final StateFlag RIDE = new StateFlag("ride", false);
    public static final StateFlag INTERACT = new StateFlag("interact", false);

    private Flags() {
    }
}
