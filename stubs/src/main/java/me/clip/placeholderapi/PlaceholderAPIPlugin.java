// Small working replacement for the PlaceholderAPI plug-in: the plug-in itself, named PlaceholderAPI.
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {
}
