// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.util.datafix.fixes;

import com.mojang.datafixers.DSL;

public class DataConverterTypes {
    /** Item stacks. */
    public static final DSL.TypeReference u = () -> "item_stack";
}
