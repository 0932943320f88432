// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.resources.MinecraftKey;

public final class Items {
    /** Air. */
    public static final Item a = new Item(MinecraftKey.a("air"), new DataComponentMap());
    /** Potion. */
    public static final Item tK = new Item(MinecraftKey.a("potion"), new DataComponentMap());
    /** Written book. */
    public static final Item vB = new Item(MinecraftKey.a("written_book"), new DataComponentMap());

    private Items() {
    }
}
