// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity;

/** An entity's dimensions: width, height, eye height. */
public record EntitySize(float a, float b, float eyeHeight, EntityAttachments attachments, boolean fixed) {
    public EntitySize(float a, float b) {
        this(a, b, b * 0.85f, EntityAttachments.a(a, b), false);
    }
}
