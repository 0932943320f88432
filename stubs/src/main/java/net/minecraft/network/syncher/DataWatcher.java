// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** An entity's synced data: values by accessor id. */
public class DataWatcher {
    private final Map<Integer, Object> values = new TreeMap<>();

    public DataWatcher() {
        values.put(0, (byte) 0); // the shared flags every entity has
    }

    /** Every value, as the packets carry them. */
    public List<c<?>> packAll() {
        List<c<?>> list = new ArrayList<>();
        values.forEach((id, value) -> list.add(new c<>(id, value)));
        return list;
    }

    /** One packed value. */
    public record c<T>(int a, T c) {
    }
}
