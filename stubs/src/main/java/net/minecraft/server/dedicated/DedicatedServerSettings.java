// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.server.dedicated;

public class DedicatedServerSettings {
    private final DedicatedServerProperties properties = new DedicatedServerProperties();

    /** The server.properties values. */
    public DedicatedServerProperties a() {
        return properties;
    }
}
