// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class NBTTagCompound implements NBTBase {
    public static final NBTTagType<NBTTagCompound> b = new NBTTagType<>("COMPOUND");

    private final Map<String, NBTBase> tags = new LinkedHashMap<>();

    @Override
    public NBTTagType<?> c() {
        return b;
    }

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

    public void a(String key, short value) {
        tags.put(key, new NBTNumber(value));
    }

    public void a(String key, byte value) {
        tags.put(key, new NBTNumber(value));
    }

    public void a(String key, boolean value) {
        a(key, (byte) (value ? 1 : 0));
    }

    /** The string under the key; empty when there is none. */
    public Optional<String> i(String key) {
        return tags.get(key) instanceof NBTTagString s ? Optional.of(s.value()) : Optional.empty();
    }

    /** The number of the given boxed type under the key; empty when there is none of that type. */
    private <T extends Number> Optional<T> number(String key, Class<T> type) {
        return tags.get(key) instanceof NBTNumber n && type.isInstance(n.value()) ? Optional.of(type.cast(n.value())) : Optional.empty();
    }

    public Optional<Byte> c(String key) {
        return number(key, Byte.class);
    }

    public Optional<Short> d(String key) {
        return number(key, Short.class);
    }

    public Optional<Integer> e(String key) {
        return number(key, Integer.class);
    }

    public Optional<Float> g(String key) {
        return number(key, Float.class);
    }

    public Optional<Double> h(String key) {
        return number(key, Double.class);
    }

    /** The compound under the key; empty when there is none. */
    public Optional<NBTTagCompound> m(String key) {
        return tags.get(key) instanceof NBTTagCompound c ? Optional.of(c) : Optional.empty();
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
