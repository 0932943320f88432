// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.server.network;

import java.util.Optional;

/** A text as written and, when a filter changed it, as filtered. */
public record Filterable<T>(T raw, Optional<T> filtered) {
    /** The value, unfiltered. */
    public static <T> Filterable<T> a(T value) {
        return new Filterable<>(value, Optional.empty());
    }
}
