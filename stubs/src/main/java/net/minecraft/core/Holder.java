// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.core;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T a();

    /** The tags. */
    default Stream<TagKey<T>> c() {
        return Stream.of();
    }

    /** getRegisteredName: "namespace:path" of a registered value. */
    default String g() {
        return this instanceof c<T> registered ? registered.h().a().toString() : "[unregistered]";
    }

    /** A holder of a value that is not in a registry. */
    static <T> Holder<T> a(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T a) implements Holder<T> {
    }

    /** A registered value: its key, value and tags; a registry binds key and value on registration. */
    final class c<T> implements Holder<T> {
        ResourceKey<T> h;
        T a;
        private Set<TagKey<T>> tags = Set.of();

        public c(ResourceKey<T> h, T a) {
            this.h = h;
            this.a = a;
        }

        public ResourceKey<T> h() {
            return h;
        }

        @Override
        public T a() {
            if (a == null)
                throw new IllegalStateException("Trying to access unbound value '" + h + "' from registry");
            return a;
        }

        @Override
        public Stream<TagKey<T>> c() {
            return tags.stream();
        }

        /** Binds the tags. */
        void a(Collection<TagKey<T>> tags) {
            this.tags = Set.copyOf(tags);
        }
    }
}
