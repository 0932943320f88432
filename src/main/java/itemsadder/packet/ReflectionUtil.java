package itemsadder.packet;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import net.kyori.adventure.audience.Audience;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherObject;

import org.bukkit.entity.Player;

/**
 * What the running server supports, and reflective access to server internals.
 */
public final class ReflectionUtil {
    /**
     * True when the server is the version the internal layer is written for (v1_21_R5).
     */
    static final boolean supported = classExists("org.bukkit.craftbukkit.v1_21_R5.CraftServer");

    private ReflectionUtil() {
    }

    /**
     * True where players are Adventure audiences (Paper), so components are sent as they are.
     */
    public static boolean supportsAdventure() {
        return Audience.class.isAssignableFrom(Player.class);
    }

    static boolean classExists(String name) {
        try {
            Class.forName(name, false, ReflectionUtil.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * The first field declared by owner whose type is exactly type, made accessible; null if there
     * is none.
     */
    static Field findField(Class<?> owner, Class<?> type) {
        return findField(owner, type, 0);
    }

    /**
     * True where the server makes an entity's data item lookup public (Paper), so data items are
     * read through it rather than from the item array.
     */
    static boolean isDataItemLookupAvailable() {
        Method lookup = findMethod(DataWatcher.class, "b", new Class[]{DataWatcherObject.class});
        return lookup != null && Modifier.isPublic(lookup.getModifiers());
    }

    /**
     * The value of the index-th static field declared by owner whose type is exactly type; null if
     * there is none.
     */
    static Object getStaticFieldValue(Class<?> owner, Class<?> type, int index) {
        for (Field field : owner.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == type && index-- == 0) {
                try {
                    field.setAccessible(true);
                    return field.get(null);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    /**
     * The index-th field declared by owner whose type is exactly type, made accessible; null if
     * there is none.
     */
    static Field findField(Class<?> owner, Class<?> type, int index) {
        for (Field field : owner.getDeclaredFields()) {
            if (field.getType() == type && index-- == 0) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    /**
     * The method declared by owner under that name and parameter types, made accessible; null if
     * there is none.
     */
    static Method findMethod(Class<?> owner, String name, Class<?>[] parameterTypes) {
        try {
            Method method = owner.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * The first method declared by owner with that return type, access and parameter types, made
     * accessible; null if there is none.
     */
    static Method findMethod(Class<?> returnType, Class<?> owner, AccessLevel access, Class<?>[] parameterTypes) {
        for (Method method : owner.getDeclaredMethods()) {
            if (method.getReturnType() == returnType && AccessLevel.of(method.getModifiers()) == access
                    && Arrays.equals(method.getParameterTypes(), parameterTypes)) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    static void setFieldValue(Field field, Object target, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot set " + field, e);
        }
    }

    /**
     * True where players open Adventure books themselves (Paper's Player.openBook(Book), which
     * players have as Adventure audiences).
     */
    static boolean hasNativeBookApi() {
        return supportsAdventure();
    }

    /**
     * The index-th method declared by owner whose return type is exactly returnType, made
     * accessible; null if there is none.
     */
    static Method findMethod(Class<?> owner, Class<?> returnType, int index) {
        for (Method method : owner.getDeclaredMethods()) {
            if (method.getReturnType() == returnType && index-- == 0) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }
}
