// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.util.datafix;

import com.mojang.datafixers.DataFixer;

public class DataConverterRegistry {
    /** The stand-in server registers no fixes: data passes through unchanged. */
    private static final DataFixer FIXER = new DataFixer() {
        @Override
        public <T> com.mojang.serialization.Dynamic<T> update(com.mojang.datafixers.DSL.TypeReference type, com.mojang.serialization.Dynamic<T> input, int version, int newVersion) {
            return input;
        }
    };

    public static DataFixer a() {
        return FIXER;
    }
}
