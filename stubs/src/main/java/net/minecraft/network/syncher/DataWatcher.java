// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;

/** An entity's synced data: its items, indexed by accessor id. */
public class DataWatcher {
    private final Item<?>[] itemsById;

    DataWatcher(Item<?>[] itemsById) {
        this.itemsById = itemsById;
    }

    /** The item of an accessor (public on Paper). */
    @SuppressWarnings("unchecked")
    public <T> Item<T> b(DataWatcherObject<T> key) {
        return (Item<T>) itemsById[key.a()];
    }

    /** The value. */
    public <T> T a(DataWatcherObject<T> key) {
        return b(key).b();
    }

    /** Sets the value. */
    public <T> void a(DataWatcherObject<T> key, T value) {
        b(key).a(value);
    }

    /** The values that differ from their defaults, or null when none does. */
    public List<c<?>> c() {
        List<c<?>> list = new ArrayList<>();
        for (Item<?> item : itemsById)
            if (item != null && !item.value.equals(item.initialValue))
                list.add(item.pack());
        return list.isEmpty() ? null : list;
    }

    /** The values changed since the last call, or null when none was. */
    public List<c<?>> b() {
        List<c<?>> list = new ArrayList<>();
        for (Item<?> item : itemsById)
            if (item != null && item.dirty) {
                item.dirty = false;
                list.add(item.pack());
            }
        return list.isEmpty() ? null : list;
    }

    /** Every value. */
    public List<c<?>> packAll() {
        List<c<?>> list = new ArrayList<>();
        for (Item<?> item : itemsById)
            if (item != null)
                list.add(item.pack());
        return list;
    }

    public static class Item<T> {
        private final DataWatcherObject<T> accessor;
        private final T initialValue;
        private T value;
        private boolean dirty;

        Item(DataWatcherObject<T> accessor, T value) {
            this.accessor = accessor;
            this.initialValue = value;
            this.value = value;
        }

        /** The accessor. */
        public DataWatcherObject<T> a() {
            return accessor;
        }

        /** The value. */
        public T b() {
            return value;
        }

        /** Sets the value. */
        public void a(T value) {
            if (!value.equals(this.value)) {
                this.value = value;
                dirty = true;
            }
        }

        c<T> pack() {
            return new c<>(accessor.a(), accessor.b(), value);
        }
    }

    /** A packed value: accessor id, serializer, value. */
    public record c<T>(int a, DataWatcherSerializer<T> b, T c) {
        public static <T> c<T> a(DataWatcherObject<T> accessor, T value) {
            return new c<>(accessor.a(), accessor.b(), value);
        }

        /** Writes it: id byte, serializer id, value. */
        public void a(RegistryFriendlyByteBuf buf) {
            buf.writeByte(a);
            buf.c(b.id());
            b.codec().encode(buf, c);
        }
    }

    /** Builder. */
    public static class a {
        private final List<Item<?>> items = new ArrayList<>();

        public <T> a a(DataWatcherObject<T> accessor, T value) {
            items.add(new Item<>(accessor, value));
            return this;
        }

        public DataWatcher a() {
            Item<?>[] byId = new Item<?>[items.stream().mapToInt(i -> i.accessor.a()).max().orElse(-1) + 1];
            for (Item<?> item : items)
                byId[item.accessor.a()] = item;
            return new DataWatcher(byId);
        }
    }
}
