// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.resources;

/** A namespaced id such as "minecraft:stone". */
public record MinecraftKey(String namespace, String path) {
    /** Parses "namespace:path", or "path" in the minecraft namespace. */
    public static MinecraftKey a(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? new MinecraftKey("minecraft", id) : new MinecraftKey(id.substring(0, colon), id.substring(colon + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
