// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.core;

import java.util.List;

public record HolderSet<T>(List<Holder<T>> holders) {
    public static <T> HolderSet<T> a(List<? extends Holder<T>> holders) {
        return new HolderSet<>(List.copyOf(holders));
    }
}
