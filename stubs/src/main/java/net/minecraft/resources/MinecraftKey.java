// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.resources;

/** A namespaced id such as "minecraft:stone". */
public record MinecraftKey(String namespace, String path) {
    /** Parses "namespace:path", or "path" in the minecraft namespace. */
    public static MinecraftKey a(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? new MinecraftKey("minecraft", id) : new MinecraftKey(id.substring(0, colon), id.substring(colon + 1));
    }

    /** namespace:path; throws for characters an id may not hold. */
    public static MinecraftKey a(String namespace, String path) {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+"))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in id: " + namespace + ":" + path);
        return new MinecraftKey(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
