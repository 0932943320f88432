// Small working replacement for WorldGuard (outside plug-in): only the members this project and its tests call.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.StateFlag.State;

/** Reads the regions and flags at a location. */
public class RegionQuery {
    private final RegionContainer container;

    RegionQuery(RegionContainer container) {
        this.container = container;
    }

    public ApplicableRegionSet getApplicableRegions(Location location) {
        return container.get(location.getExtent()).getApplicableRegions(location.toBlockPoint());
    }

    /** The flag's state at the location: the regions' combined value, or the flag's default. */
    public State queryState(Location location, LocalPlayer subject, StateFlag flag) {
        return getApplicableRegions(location).queryState(flag);
    }

    /** Whether the flag is allowed at the location. */
    public boolean testState(Location location, LocalPlayer subject, StateFlag flag) {
        return queryState(location, subject, flag) == State.ALLOW;
    }
}
