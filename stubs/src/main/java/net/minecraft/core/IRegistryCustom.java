// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.core;

import java.util.Map;

import net.minecraft.resources.ResourceKey;

public interface IRegistryCustom {
    /** The empty registry access. */
    IRegistryCustom b = new Frozen(Map.of());

    /** The registry under the key; throws when there is none. */
    <E> IRegistry<E> f(ResourceKey<? extends IRegistry<? extends E>> key);

    record Frozen(Map<ResourceKey<?>, IRegistry<?>> registries) implements IRegistryCustom {
        @Override
        @SuppressWarnings("unchecked")
        public <E> IRegistry<E> f(ResourceKey<? extends IRegistry<? extends E>> key) {
            IRegistry<?> registry = registries.get(key);
            if (registry == null)
                throw new IllegalStateException("Missing registry: " + key);
            return (IRegistry<E>) registry;
        }
    }
}
