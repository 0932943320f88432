// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.syncher;

/** An entity data accessor: its id and serializer. */
public record DataWatcherObject<T>(int a, DataWatcherSerializer<T> b) {
}
