// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity;

/** Equipment slots: main hand, off hand, feet, legs, chest, head, body, saddle. */
public enum EnumItemSlot {
    a("mainhand"), b("offhand"), c("feet"), d("legs"), e("chest"), f("head"), g("body"), h("saddle");

    private final String name;

    EnumItemSlot(String name) {
        this.name = name;
    }

    /** The slot with this name. */
    public static EnumItemSlot a(String name) {
        for (EnumItemSlot slot : values())
            if (slot.name.equals(name))
                return slot;
        throw new IllegalArgumentException("Invalid slot '" + name + "'");
    }
}
