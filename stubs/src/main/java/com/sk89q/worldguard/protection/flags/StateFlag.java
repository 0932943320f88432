// Small working replacement for WorldGuard (outside plug-in): only the members this project and its tests call.
package com.sk89q.worldguard.protection.flags;

/** A flag that allows or denies; its default, ALLOW or unset, applies where no region sets it. */
public class StateFlag extends Flag<StateFlag.State> {
    private final boolean def;

    public StateFlag(String name, boolean def) {
        super(name);
        this.def = def;
    }

    public State getDefault() {
        return def ? State.ALLOW : null;
    }

    public enum State {
        ALLOW, DENY
    }
}
