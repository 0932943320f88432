// Small working replacement for WorldGuard (outside plug-in): only the members this project and its tests call.
package com.sk89q.worldguard.protection;

import java.util.Set;

import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.StateFlag.State;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;

/** The regions that hold one position. */
public class ApplicableRegionSet {
    private final Set<ProtectedCuboidRegion> regions;

    public ApplicableRegionSet(Set<ProtectedCuboidRegion> regions) {
        this.regions = regions;
    }

    public Set<ProtectedCuboidRegion> getRegions() {
        return regions;
    }

    /** DENY if a region denies the flag, else ALLOW if one allows it, else the flag's default. */
    public State queryState(StateFlag flag) {
        boolean allowed = false;
        for (ProtectedCuboidRegion region : regions) {
            State state = region.getFlag(flag);
            if (state == State.DENY)
                return State.DENY;
            allowed |= state == State.ALLOW;
        }
        return allowed ? State.ALLOW : flag.getDefault();
    }
}
