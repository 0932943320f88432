// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.item;

public enum ItemUseAnimation {
    a("none"), b("eat"), c("drink"), d("block"), e("bow");

    private final String name;

    ItemUseAnimation(String name) {
        this.name = name;
    }

    /** The animation's name. */
    public String c() {
        return name;
    }
}
