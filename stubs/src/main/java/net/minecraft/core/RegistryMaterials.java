// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A registry; its Map fields and the frozen flag keep the server's order, as the plug-in finds them by type and index. */
public class RegistryMaterials<T> implements IRegistry<T> {
    private final ResourceKey<? extends IRegistry<T>> key;
    private final Map<MinecraftKey, Holder.c<T>> byLocation = new HashMap<>();
    private final Map<ResourceKey<T>, Holder.c<T>> byKey = new HashMap<>();
    private final Map<T, Holder.c<T>> byValue = new IdentityHashMap<>();
    private final Map<ResourceKey<T>, RegistrationInfo> registrationInfos = new HashMap<>();
    private final Map<TagKey<T>, Object> frozenTags = new HashMap<>();
    private boolean frozen;
    private Map<T, Holder.c<T>> unregisteredIntrusiveHolders;

    public RegistryMaterials(ResourceKey<? extends IRegistry<T>> key) {
        this.key = key;
    }

    /** Whether the key is registered. */
    public boolean e(ResourceKey<T> key) {
        return byKey.containsKey(key);
    }

    @Override
    public Optional<Holder.c<T>> a(ResourceKey<T> key) {
        return Optional.ofNullable(byKey.get(key));
    }

    @Override
    public MinecraftKey b(T value) {
        Holder.c<T> holder = byValue.get(value);
        return holder == null ? null : holder.h.location();
    }

    /** Creates the intrusive holder of a value that is about to be registered. */
    public Holder.c<T> f(T value) {
        if (unregisteredIntrusiveHolders == null)
            throw new IllegalStateException("This registry can't create intrusive holders");
        return unregisteredIntrusiveHolders.computeIfAbsent(value, v -> new Holder.c<>(null, null));
    }

    /** Registers a value. */
    public Holder.c<T> a(ResourceKey<T> key, T value, RegistrationInfo info) {
        if (frozen)
            throw new IllegalStateException("Registry is already frozen (trying to add key " + key + ")");
        if (byKey.containsKey(key))
            throw new IllegalStateException("Adding duplicate key '" + key + "' to registry");
        Holder.c<T> holder = unregisteredIntrusiveHolders == null ? null : unregisteredIntrusiveHolders.remove(value);
        if (holder == null)
            holder = new Holder.c<>(null, null);
        holder.h = key;
        holder.a = value;
        byLocation.put(key.location(), holder);
        byKey.put(key, holder);
        byValue.put(value, holder);
        registrationInfos.put(key, info);
        return holder;
    }

    public Holder.c<T> register(String namespace, String path, T value) {
        return a(ResourceKey.a(this.key, MinecraftKey.a(namespace, path)), value, RegistrationInfo.a);
    }

    public void freeze() {
        frozen = true;
    }
}
