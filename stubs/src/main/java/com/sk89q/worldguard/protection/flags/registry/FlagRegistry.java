// Small working replacement for WorldGuard (outside plug-in): only the members this project and its tests call.
package com.sk89q.worldguard.protection.flags.registry;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sk89q.worldguard.protection.flags.Flag;

/** The flags other plug-ins add, by name; it takes new ones only until WorldGuard is enabled. */
public class FlagRegistry {
    private final Map<String, Flag<?>> flags = new ConcurrentHashMap<>();
    private boolean locked;

    public Flag<?> get(String name) {
        return flags.get(name.toLowerCase(Locale.ROOT));
    }

    public void register(Flag<?> flag) {
        if (locked)
            throw new IllegalStateException("New flags cannot be registered once WorldGuard is enabled");
        if (flags.putIfAbsent(flag.getName().toLowerCase(Locale.ROOT), flag) != null)
            throw new IllegalArgumentException("A flag named " + flag.getName() + " is already registered");
    }

    public void setInitialized(boolean initialized) {
        locked = initialized;
    }
}
