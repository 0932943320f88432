// Example: does the host's part and no more. Starts the stand-in server with one world and one
// player, loads the plug-in through its plugin.yml, enables it, runs a few ticks and stops.
package org.bukkit.craftbukkit.v1_21_R5;

import org.bukkit.plugin.Plugin;

public final class ExampleHost {
    private ExampleHost() {
    }

    public static void main(String[] args) {
        CraftServer server = CraftServer.start();
        CraftWorld world = server.createWorld("world");
        server.addPlayer("Steve", world);
        Plugin plugin = server.loadPlugin("plugin.yml");
        server.enablePlugins();
        server.tick(20);
        System.out.println(plugin.getName() + " enabled: " + plugin.isEnabled());
        server.shutdown();
    }
}
