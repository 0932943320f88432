// Small working replacement for WorldGuard (outside plug-in): only the members this project and its tests call.
package com.sk89q.worldguard.protection.managers;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;

/** The regions of one world, by id. */
public class RegionManager {
    private final Map<String, ProtectedCuboidRegion> regions = new ConcurrentHashMap<>();

    public void addRegion(ProtectedCuboidRegion region) {
        regions.put(region.getId(), region);
    }

    public ApplicableRegionSet getApplicableRegions(BlockVector3 position) {
        Set<ProtectedCuboidRegion> found = regions.values().stream().filter(r -> r.contains(position)).collect(Collectors.toSet());
        return new ApplicableRegionSet(found);
    }
}
