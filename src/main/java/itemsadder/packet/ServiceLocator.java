/*
 * Maps an interface class to one registered object. Callers fetch it with get and cast the result
 * themselves.
 */
package itemsadder.packet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the implementation of each per-version interface; the start registers the v1_21_R5 ones.
 */
final class ServiceLocator {
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private ServiceLocator() {
    }

    public static <T> void register(Class<T> type, T implementation) {
        // Registering the same type again replaces the earlier implementation.
        services.put(type, implementation);
    }

    public static Object get(Class<?> type) {
        Object service = services.get(type);
        // A lookup before registration, or after clear, throws instead of returning null.
        if (service == null)
            throw new IllegalStateException("No implementation registered for " + type.getName());
        return service;
    }

    static void clear() {
        services.clear();
    }
}
