/*
 * Shared helpers for scripts: chat messages with optional MiniMessage parsing, console logging,
 * running code on the server thread, a checked cast, and typed read/write access to a
 * PersistentDataContainer. Each data accessor builds a fresh NamespacedKey from the namespace and
 * key strings and calls the container with the matching PersistentDataType. WorldUtils routes its
 * per-block data methods through these accessors.
 */
package dev.lone.itemsadder.api.scriptinginternal;

import dev.lone.itemsadder.Main;

import itemsadder.packet.ChatComponentConverter;
import itemsadder.packet.ReflectionUtil;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class ScriptingUtils
{
    public static void msg(Player player, String message, boolean parseMiniMessage)
    {
        // When parsing is requested, the string becomes a Component and goes through the Component
        // overload. Otherwise the text is sent as-is.
        if   (parseMiniMessage)
        {
            ScriptingUtils.msg(player, ChatComponentConverter.parseMiniMessage(message));
        }
        else
        {
            ScriptingUtils.msg(player, message);
        }
    }

    public static void msg(Player player, String message)
    {
        player.sendMessage(message);
    }

    public static void msg(Player player, Component message)
    {
        // Servers where ReflectionUtil reports Adventure support receive the Component directly.
        // Other servers get it converted to BaseComponents and sent through the spigot() API.
        if   (ReflectionUtil.supportsAdventure())
        {
            player.sendMessage(message);
        }
        else
        {
            player.spigot().sendMessage(ChatComponentConverter.toBaseComponents(message));
        }
    }

    public static void log(String message)
    {
        // Goes to the console sender, so the text reaches the server console and not any player.
        Bukkit.getConsoleSender().sendMessage(message);
    }

    /**
     * The delay is in server ticks. A positive delay schedules the runnable with runTaskLater, so
     * 20 waits about one second at the normal 20 ticks per second. Zero or negative runs it
     * immediately on the primary thread, or hands it to runTask from another thread. In every
     * branch the runnable ends up executing on the primary thread.
     */
    public static void _runDelayed(long delay, Runnable runnable)
    {
        if   (delay > 0)
        {
            Bukkit.getScheduler().runTaskLater(Main.getPlugin(), runnable, delay);
        }
        else
        {
            if  (!Bukkit.isPrimaryThread())
            {
                Bukkit.getScheduler().runTask(Main.getPlugin(), runnable);
            }
            else
                runnable.run();
        }
    }

    public static Object cast(Class clazz, Object obj)
    {
        // Null passes for any class.
        if   (obj == null)
        {
            return null;
        }
        // An instance of clazz is returned unchanged. Otherwise the exception names both classes,
        // e.g. cast(String.class, 5) reports "Cannot cast java.lang.Integer to java.lang.String".
        if (clazz.isInstance(obj))
        {
            return obj;
        }
        throw new ClassCastException("Cannot cast " + obj.getClass().getName() + " to " + clazz.getName());
    }

    public static boolean hasData(PersistentDataContainer pdc, String namespace, String key)
    {
        // NamespacedKey rejects namespaces or keys containing characters outside its allowed set,
        // so invalid strings throw here, before the container is touched.
        return pdc.has(new NamespacedKey(namespace, key));
    }

    public static void removeData(PersistentDataContainer pdc, String namespace, String key)
    {
        pdc.remove(new NamespacedKey(namespace, key));
    }

    public static byte getDataByte(PersistentDataContainer pdc, String namespace, String key, byte defaultValue)
    {
        // getOrDefault returns defaultValue when nothing is stored under this key.
        return pdc.getOrDefault(new NamespacedKey(namespace, key), PersistentDataType.BYTE, defaultValue);
    }

    public static void setDataByte(PersistentDataContainer pdc, String namespace, String key, byte value)
    {
        // Overwrites any value already stored under the same namespace and key.
        pdc.set(new NamespacedKey(namespace, key), PersistentDataType.BYTE, value);
    }

    public static short getDataShort(PersistentDataContainer pdc, String namespace, String key, short defaultValue)
    {
        return pdc.getOrDefault(new NamespacedKey(namespace, key), PersistentDataType.SHORT, defaultValue);
    }

    public static void setDataShort(PersistentDataContainer pdc, String namespace, String key, short value)
    {
        pdc.set(new NamespacedKey(namespace, key), PersistentDataType.SHORT, value);
    }

    public static int getDataInt(PersistentDataContainer pdc, String namespace, String key, int defaultValue)
    {
        return pdc.getOrDefault(new NamespacedKey(namespace, key), PersistentDataType.INTEGER, defaultValue);
    }

    public static void setDataInt(PersistentDataContainer pdc, String namespace, String key, int value)
    {
        pdc.set(new NamespacedKey(namespace, key), PersistentDataType.INTEGER, value);
    }

    public static long getDataLong(PersistentDataContainer pdc, String namespace, String key, long defaultValue)
    {
        return pdc.getOrDefault(new NamespacedKey(namespace, key), PersistentDataType.LONG, defaultValue);
    }

    public static void setDataLong(PersistentDataContainer pdc, String namespace, String key, long value)
    {
        pdc.set(new NamespacedKey(namespace, key), PersistentDataType.LONG, value);
    }

    public static float getDataFloat(PersistentDataContainer pdc, String namespace, String key, float defaultValue)
    {
        return pdc.getOrDefault(new NamespacedKey(namespace, key), PersistentDataType.FLOAT, defaultValue);
    }

    public static void setDataFloat(PersistentDataContainer pdc, String namespace, String key, float value)
    {
        pdc.set(new NamespacedKey(namespace, key), PersistentDataType.FLOAT, value);
    }

    public static double getDataDouble(PersistentDataContainer pdc, String namespace, String key, double defaultValue)
    {
        return pdc.getOrDefault(new NamespacedKey(namespace, key), PersistentDataType.DOUBLE, defaultValue);
    }

    public static void setDataDouble(PersistentDataContainer pdc, String namespace, String key, double value)
    {
        pdc.set(new NamespacedKey(namespace, key), PersistentDataType.DOUBLE, value);
    }

    public static boolean getDataBool(PersistentDataContainer pdc, String namespace, String key, boolean defaultValue)
    {
        return pdc.getOrDefault(new NamespacedKey(namespace, key), PersistentDataType.BOOLEAN, defaultValue);
    }

    public static void setDataBool(PersistentDataContainer pdc, String namespace, String key, boolean value)
    {
        pdc.set(new NamespacedKey(namespace, key), PersistentDataType.BOOLEAN, value);
    }

    public static String getDataString(PersistentDataContainer pdc, String namespace, String key, String defaultValue)
    {
        // defaultValue may be null, which makes a missing key come back as null.
        return pdc.getOrDefault(new NamespacedKey(namespace, key), PersistentDataType.STRING, defaultValue);
    }

    public static void setDataString(PersistentDataContainer pdc, String namespace, String key, String value)
    {
        // As with the other setters, the same namespace and key overwrite the previous value.
        pdc.set(new NamespacedKey(namespace, key), PersistentDataType.STRING, value);
    }
}
