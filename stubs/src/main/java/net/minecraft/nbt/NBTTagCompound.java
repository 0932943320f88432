// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class NBTTagCompound implements NBTBase {
    private final Map<String, NBTBase> tags = new LinkedHashMap<>();

    /** Whether the key is present. */
    public boolean b(String key) {
        return tags.containsKey(key);
    }

    public NBTBase a(String key) {
        return tags.get(key);
    }

    public NBTBase a(String key, NBTBase value) {
        return tags.put(key, value);
    }

    public void a(String key, String value) {
        tags.put(key, new NBTTagString(value));
    }

    public void a(String key, int value) {
        tags.put(key, new NBTNumber(value));
    }

    /** The string under the key, or "" when there is none. */
    public String i(String key) {
        return tags.get(key) instanceof NBTTagString s ? s.value() : "";
    }

    /** The int under the key, or 0 when there is none. */
    public int h(String key) {
        return tags.get(key) instanceof NBTNumber n ? n.value().intValue() : 0;
    }

    /** The keys. */
    public Set<String> e() {
        return tags.keySet();
    }

    /** Removes the key. */
    public void r(String key) {
        tags.remove(key);
    }

    /** Merges the other compound into this one: nested compounds merge, other values replace. */
    public NBTTagCompound a(NBTTagCompound other) {
        for (Map.Entry<String, NBTBase> e : other.tags.entrySet()) {
            if (e.getValue() instanceof NBTTagCompound nested && tags.get(e.getKey()) instanceof NBTTagCompound own)
                own.a(nested);
            else
                tags.put(e.getKey(), e.getValue().copy());
        }
        return this;
    }

    @Override
    public NBTTagCompound copy() {
        NBTTagCompound copy = new NBTTagCompound();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagCompound other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return tags.entrySet().stream().map(e -> '"' + e.getKey() + "\":" + e.getValue()).collect(Collectors.joining(",", "{", "}"));
    }
}
