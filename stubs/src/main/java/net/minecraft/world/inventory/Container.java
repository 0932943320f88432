// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.inventory;

import net.minecraft.resources.MinecraftKey;

/** An open container window. */
public class Container {
    /** The window id. */
    public final int l;
    private final Containers<?> type;

    public Container(int containerId, Containers<?> type) {
        this.l = containerId;
        this.type = type;
    }

    public static Container playerInventory() {
        return new Container(0, new Containers<>(MinecraftKey.a("inventory")));
    }

    /** The kind of window. */
    public Containers<?> a() {
        return type;
    }
}
