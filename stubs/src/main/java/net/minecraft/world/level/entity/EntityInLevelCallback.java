// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.level.entity;

/** What the level is told when the entity moves or leaves. */
public interface EntityInLevelCallback {
    /** Tells nothing. */
    EntityInLevelCallback a = new EntityInLevelCallback() {
    };
}
