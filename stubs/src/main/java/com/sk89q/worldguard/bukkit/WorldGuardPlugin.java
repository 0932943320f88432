// Small working replacement for WorldGuard (outside plug-in): only the members this project and its tests call.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** The plug-in named WorldGuard: sets up the platform when loaded and closes the flag registry when enabled. */
public class WorldGuardPlugin extends JavaPlugin {
    private static WorldGuardPlugin inst;

    public static WorldGuardPlugin inst() {
        return inst;
    }

    @Override
    public void onLoad() {
        inst = this;
        WorldGuard.getInstance().setPlatform(new WorldGuardPlatform());
    }

    @Override
    public void onEnable() {
        WorldGuard.getInstance().getFlagRegistry().setInitialized(true);
    }

    public LocalPlayer wrapPlayer(Player player) {
        return new LocalPlayer() {
            @Override
            public boolean hasPermission(String permission) {
                return player.hasPermission(permission);
            }
        };
    }
}
