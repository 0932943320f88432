// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    /** Called by the plug-in manager before onLoad. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.logger = Logger.getLogger(description.getName());
    }

    /** The stand-in loads every plug-in from the application class path, so no class has a providing plug-in. */
    public static JavaPlugin getProvidingPlugin(Class<?> clazz) {
        throw new IllegalArgumentException(clazz + " is not provided by a plug-in class loader");
    }

    @Override
    public String getName() {
        return description.getName();
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /** Called by the plug-in manager. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled)
            return;
        this.enabled = enabled;
        if (enabled)
            onEnable();
        else
            onDisable();
    }

    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    @Override
    public FileConfiguration getConfig() {
        if (config == null)
            reloadConfig();
        return config;
    }

    public void reloadConfig() {
        File file = new File(dataFolder, "config.yml");
        YamlConfiguration loaded = new YamlConfiguration();
        try {
            // A config.yml on disk replaces the bundled defaults entirely here, while Bukkit loads
            // the file and also sets the bundled one as defaults, so missing keys fall back to it.
            if (file.isFile())
                loaded.loadFromString(Files.readString(file.toPath()));
            else
                try (InputStream defaults = getResource("config.yml")) {
                    if (defaults != null)
                        loaded.loadFromString(new String(defaults.readAllBytes()));
                }
        } catch (IOException e) {
            logger.severe("Cannot load " + file + ": " + e);
        }
        config = loaded;
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists())
            return;
        try (InputStream defaults = getResource("config.yml")) {
            // A missing bundled config.yml is skipped silently here, while Bukkit's
            // saveDefaultConfig throws IllegalArgumentException through saveResource.
            if (defaults == null)
                return;
            Files.createDirectories(dataFolder.toPath());
            Files.copy(defaults, file.toPath());
        } catch (IOException e) {
            logger.severe("Cannot save " + file + ": " + e);
        }
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }
}
