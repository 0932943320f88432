// Small working replacement for the ProtocolLib plug-in: the plug-in named ProtocolLib and its packet manager.
package com.comphenix.protocol;

import org.bukkit.plugin.java.JavaPlugin;

/** The packet manager is there once the plug-in is loaded; before, it is null. */
public class ProtocolLibrary extends JavaPlugin {
    private static ProtocolManager manager;

    @Override
    public void onLoad() {
        manager = new ProtocolManager();
    }

    public static ProtocolManager getProtocolManager() {
        return manager;
    }
}
