// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** The listeners of one event class, called in priority order. */
public class HandlerList {
    private static final List<HandlerList> ALL = new ArrayList<>();

    private final List<Registered> listeners = new ArrayList<>();

    public HandlerList() {
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    public synchronized void register(Plugin plugin, Listener listener, Method method, EventPriority priority, boolean ignoreCancelled) {
        listeners.add(new Registered(plugin, listener, method, priority, ignoreCancelled));
        listeners.sort(Comparator.comparing(Registered::priority));
    }

    public synchronized void call(Event event) {
        for (Registered r : List.copyOf(listeners)) {
            if (r.ignoreCancelled && event instanceof Cancellable c && c.isCancelled())
                continue;
            try {
                r.method.invoke(r.listener, event);
            } catch (InvocationTargetException e) {
                r.plugin.getLogger().severe("Could not pass event " + event.getEventName() + " to " + r.plugin.getName() + ": " + e.getCause());
                // Bukkit logs the failure through the plugin's logger with the full stack trace
                // attached; this stub logs only the cause's text and prints the trace to standard
                // error.
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void unregisterAll(Plugin plugin) {
        synchronized (ALL) {
            for (HandlerList list : ALL) {
                synchronized (list) {
                    list.listeners.removeIf(r -> r.plugin == plugin);
                }
            }
        }
    }

    private record Registered(Plugin plugin, Listener listener, Method method, EventPriority priority, boolean ignoreCancelled) {
    }
}
