// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.level.WorldServer;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_21_R5.command.CraftConsoleCommandSender;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_21_R5.scheduler.CraftScheduler;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.SimplePluginManager;

/** The stand-in server: worlds, online players, plug-ins, services and a tick-driven scheduler. */
public class CraftServer implements Server {
    private final Thread primaryThread = Thread.currentThread();
    private final CraftScheduler scheduler = new CraftScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final CraftConsoleCommandSender console = new CraftConsoleCommandSender();
    private final SimplePluginManager pluginManager;
    private final List<World> worlds = new CopyOnWriteArrayList<>();
    private final List<CraftPlayer> players = new CopyOnWriteArrayList<>();

    public CraftServer(File pluginsFolder) {
        pluginManager = new SimplePluginManager(this, pluginsFolder);
    }

    /** Starts a server whose plug-ins keep their data in a fresh folder, and makes it the Bukkit server. */
    public static CraftServer start() {
        try {
            CraftServer server = new CraftServer(Files.createTempDirectory("plugins").toFile());
            Bukkit.setServer(server);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public CraftWorld createWorld(String name) {
        CraftWorld world = new CraftWorld(name, new WorldServer());
        worlds.add(world);
        return world;
    }

    /** A player joins the given world at its origin. */
    public CraftPlayer addPlayer(String name, CraftWorld world) {
        EntityPlayer handle = new EntityPlayer(world.getHandle(), UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
        CraftPlayer player = new CraftPlayer(this, handle);
        world.getHandle().A().add(handle);
        players.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void removePlayer(CraftPlayer player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player);
        player.getHandle().g.disconnect();
        ((WorldServer) player.getHandle().getLevel()).A().remove(player.getHandle());
    }

    /** Loads a plug-in from its plugin.yml on the class path; onLoad runs. */
    public Plugin loadPlugin(String pluginYml) {
        try (InputStream in = CraftServer.class.getClassLoader().getResourceAsStream(pluginYml)) {
            if (in == null)
                throw new IllegalArgumentException("No " + pluginYml + " on the class path");
            return pluginManager.loadPlugin(new PluginDescriptionFile(in));
        } catch (IOException | InvalidDescriptionException e) {
            throw new IllegalStateException(e);
        }
    }

    public Plugin loadPlugin(PluginDescriptionFile description) {
        return pluginManager.loadPlugin(description);
    }

    public void enablePlugins() {
        pluginManager.enablePlugins();
    }

    /** Runs the given number of server ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.mainThreadHeartbeat();
            for (World world : worlds)
                ((CraftWorld) world).getHandle().tickEntities();
        }
    }

    public void shutdown() {
        pluginManager.disablePlugins();
    }

    @Override
    public SimplePluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CraftScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public CraftConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == primaryThread;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players);
    }

    @Override
    public World getWorld(String name) {
        // Matches names exactly, unlike CraftBukkit, which finds worlds by name ignoring case.
        return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    /** The server's view distance in chunks, as server.properties sets it by default. */
    @Override
    public int getViewDistance() {
        // A fixed value; unlike a real server, no configured view distance is read.
        return 10;
    }
}
