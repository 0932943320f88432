// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity;

/** Where passengers and name tags attach, for a width and height. */
public record EntityAttachments(float width, float height) {
    public static EntityAttachments a(float width, float height) {
        return new EntityAttachments(width, height);
    }
}
