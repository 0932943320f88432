// Example: does the host's part and no more. Starts the stand-in server with one world and one
// player, loads the ProtocolLib replacement (a dependency), then the plug-in through its plugin.yml,
// enables them, runs a few ticks and stops.
package org.bukkit.craftbukkit.v1_21_R5;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public final class ExampleHost {
    private ExampleHost() {
    }

    public static void main(String[] args) {
        CraftServer server = CraftServer.start();
        CraftWorld world = server.createWorld("world");
        server.addPlayer("Steve", world);
        server.loadPlugin(new PluginDescriptionFile("ProtocolLib", "5.3.0", "com.comphenix.protocol.ProtocolLibrary"));
        Plugin plugin = server.loadPlugin("plugin.yml");
        server.enablePlugins();
        server.tick(20);
        System.out.println(plugin.getName() + " enabled: " + plugin.isEnabled());
        server.shutdown();
    }
}
