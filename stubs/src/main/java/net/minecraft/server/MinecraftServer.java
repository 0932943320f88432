// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.server;

import java.util.Map;

import net.minecraft.core.IRegistryCustom;
import net.minecraft.core.RegistryMaterials;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.world.level.biome.BiomeBase;

public class MinecraftServer {
    private static MinecraftServer server;

    private final IRegistryCustom registries;

    protected MinecraftServer() {
        RegistryMaterials<BiomeBase> biomes = new RegistryMaterials<>(Registries.aK);
        biomes.register("minecraft", "plains", BiomeBase.plains());
        biomes.freeze();
        // Holds only a biome registry with just plains, unlike a real server, which loads its full
        // set of registries.
        this.registries = new IRegistryCustom.Frozen(Map.of(Registries.aK, biomes));
    }

    public static MinecraftServer getServer() {
        if (server == null)
            server = new DedicatedServer();
        return server;
    }

    /** The server's registries. */
    public IRegistryCustom ba() {
        return registries;
    }
}
