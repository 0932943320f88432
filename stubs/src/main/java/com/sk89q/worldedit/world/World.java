// Small working replacement for WorldEdit (outside plug-in): only the members this project and its tests call.
package com.sk89q.worldedit.world;

/** A world as WorldEdit names it. */
public record World(String getName) {
}
