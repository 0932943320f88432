// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Loads plug-ins from their descriptions when their dependencies are loaded, enables them after their (soft) dependencies and dispatches events. */
public class SimplePluginManager implements PluginManager {
    private final Server server;
    private final File pluginsFolder;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    public SimplePluginManager(Server server, File pluginsFolder) {
        this.server = server;
        this.pluginsFolder = pluginsFolder;
    }

    /** Creates the plug-in's main class and calls its onLoad; null, logged, when a dependency is not loaded. */
    public Plugin loadPlugin(PluginDescriptionFile description) {
        List<String> missing = description.getDepend().stream().filter(d -> !plugins.containsKey(d)).toList();
        // Bukkit's loadPlugin throws UnknownDependencyException in this case instead.
        if (!missing.isEmpty()) {
            Logger.getLogger("Minecraft").severe("Could not load " + description.getName() + ": missing dependencies " + missing);
            return null;
        }
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load " + description.getName(), e);
        }
        plugin.init(server, description, new File(pluginsFolder, description.getName()));
        plugins.put(description.getName(), plugin);
        plugin.onLoad();
        return plugin;
    }

    /** Enables every loaded plug-in, each after the loaded plug-ins it depends or soft-depends on. */
    public void enablePlugins() {
        List<Plugin> pending = new ArrayList<>(plugins.values());
        while (!pending.isEmpty()) {
            Plugin next = pending.stream()
                    .filter(p -> Stream.concat(p.getDescription().getDepend().stream(), p.getDescription().getSoftDepend().stream())
                            .noneMatch(d -> pending.stream().anyMatch(o -> o.getName().equals(d))))
                    .findFirst().orElse(pending.get(0));
            pending.remove(next);
            enablePlugin(next);
        }
    }

    public void disablePlugins() {
        List<Plugin> list = new ArrayList<>(plugins.values());
        for (int i = list.size() - 1; i >= 0; i--)
            disablePlugin(list.get(i));
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        if (!plugin.isEnabled())
            ((JavaPlugin) plugin).setEnabled(true);
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            ((JavaPlugin) plugin).setEnabled(false);
            HandlerList.unregisterAll(plugin);
            server.getServicesManager().unregisterAll(plugin);
            server.getScheduler().cancelTasks(plugin);
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // There is no enabled check here, while Bukkit throws IllegalPluginAccessException when a
        // disabled plug-in registers a listener. Only public methods are scanned, while Bukkit
        // also takes the listener class's own non-public handlers.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0]))
                continue;
            handlerList(method.getParameterTypes()[0]).register(plugin, listener, method, handler.priority(), handler.ignoreCancelled());
        }
    }

    @Override
    public void callEvent(Event event) {
        // There is no thread check here, unlike Bukkit, which throws IllegalStateException for a
        // synchronous event fired off the main thread.
        event.getHandlers().call(event);
    }

    private static HandlerList handlerList(Class<?> eventClass) {
        for (Class<?> c = eventClass; c != null && c != Event.class; c = c.getSuperclass()) {
            try {
                Method getter = c.getDeclaredMethod("getHandlerList");
                getter.setAccessible(true);
                return (HandlerList) getter.invoke(null);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // Bukkit throws IllegalPluginAccessException here instead.
        throw new IllegalArgumentException("No static getHandlerList in " + eventClass.getName());
    }
}
