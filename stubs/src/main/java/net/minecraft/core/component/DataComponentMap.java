// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.component.CustomData;

/** Components by type; a copy holds its own custom data. */
public class DataComponentMap {
    /**
     * The game's DataComponentMap is a read-only interface; this stub is a mutable class over an
     * insertion-ordered map.
     */
    final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

    public DataComponentMap() {
    }

    public DataComponentMap(DataComponentMap copyOf) {
        copyOf.values.forEach((type, value) -> values.put(type, value instanceof CustomData data ? CustomData.a(data.e()) : value));
    }

    @SuppressWarnings("unchecked")
    public <T> T a(DataComponentType<? extends T> type) {
        return (T) values.get(type);
    }

    public boolean has(DataComponentType<?> type) {
        return values.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return (T) (value == null ? values.remove(type) : values.put(type, value));
    }

    public void setAll(DataComponentMap other) {
        values.putAll(other.values);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentMap other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
