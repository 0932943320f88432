/*
 * Checks BiomeAdapter against one shared PluginHost. It covers looking up biomes by namespace and
 * key, reading a block's biome key, changing biomes at a block or location and resending the chunk
 * data, and registering new definitions with the warnings they log. The three tests share the
 * static host, the adapter and the host player's recorded packet list, so packet checks read the
 * last element or compare sizes instead of expecting absolute counts.
 */
package itemsadder.packet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryMaterials;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundChunksBiomesPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.biome.BiomeBase;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.junit.jupiter.api.Test;

class BiomeAdapterTest
{
    /**
     * Static initialisers run top to bottom, so the host exists before the adapter is looked up
     * and before its player's g.sent list is read.
     */
    static final PluginHost host = new PluginHost();
    static final BiomeAdapter biomes = (BiomeAdapter) ServiceLocator.get(BiomeAdapter.class);
    /**
     * This keeps the list object itself rather than a copy, so packets added to it after class
     * setup are visible here.
     */
    static final List<Packet<?>> sent = host.player.getHandle().g.sent;

    @Test
    void theConfiguredBiomeIsRegisteredAtStartAndSetOnBlocksAndSentInChunks()
    {
        // The test expects red_river to be registered already when the host starts, before any
        // registerBiomes call.
        Holder<BiomeBase> red = (Holder<BiomeBase>) biomes.findBiome("example", "red_river");
        assertEquals(0xAA2222, red.a().j());
        // The i().a() part is compared with that of plains, so it is expected to match the plains
        // biome rather than carry a value of its own.
        assertEquals(BiomeBase.plains().i().a(), red.a().i().a());

        Block block = host.world.getBlockAt(5, 70, 5);
        assertEquals("minecraft:plains", biomes.getBiomeKey(block));
        biomes.setBiome(block, "example", "red_river");
        // the whole 16-block section of that chunk changes, and the players get its biomes again
        assertEquals("example:red_river", biomes.getBiomeKey(host.world.getBlockAt(15, 64, 0)));
        // Block y 70 lies in the section spanning 64 to 79, and x 5 lies in chunk x 0 (blocks 0 to
        // 15). So y 80 falls in the section above and x 16 in chunk x 1, and both stay plains.
        assertEquals("minecraft:plains", biomes.getBiomeKey(host.world.getBlockAt(5, 80, 5)));
        assertEquals("minecraft:plains", biomes.getBiomeKey(host.world.getBlockAt(16, 70, 5)));
        // 5 >> 4 is 0, so the newest packet must be a biome resend for chunk x 0.
        ClientboundChunksBiomesPacket resent = (ClientboundChunksBiomesPacket) sent.get(sent.size() - 1);
        assertEquals(0, resent.chunks().get(0).locX);

        // x -20 falls in chunk x -2 (blocks -32 to -17), z 40 in chunk z 2 (32 to 47) and y -60 in
        // the section from -64 to -49, so the corner at (-32, -64, 47) shares that section.
        biomes.setBiome(new Location(host.world, -20, -60, 40), "example", "red_river", true);
        assertEquals("example:red_river", biomes.getBiomeKey(host.world.getBlockAt(-32, -64, 47)));

        // Block (5, 70, 5) sits in chunk (0, 0), so the full chunk-with-light packet must carry
        // those coordinates.
        biomes.sendChunk(block.getChunk(), host.player);
        ClientboundLevelChunkWithLightPacket chunk = (ClientboundLevelChunkWithLightPacket) sent.get(sent.size() - 1);
        assertEquals(0, chunk.x);
        assertEquals(0, chunk.z);
    }

    @Test
    void anUnknownBiomeIsNotFoundAndChangesNothing()
    {
        assertNull(biomes.findBiome("example", "missing"));
        // The size is taken before the call, so an unchanged size proves the failed change sent no
        // biome packet.
        int before = sent.size();
        Block block = host.world.getBlockAt(100, 0, 100);
        biomes.setBiome(block, "example", "missing");
        assertEquals("minecraft:plains", biomes.getBiomeKey(block));
        assertEquals(before, sent.size());
    }

    @Test
    void registeringReportsBadAndChangedBiomesWithoutThrowingAndRefreezesTheRegistry()
    {
        List<String> warnings = new ArrayList<>();
        // The handler records only the message text, so the later assertion compares the raw
        // strings the adapter logs, in the order they were logged.
        host.plugin.getLogger().addHandler(new Handler()
        {
            public void publish(LogRecord record)
            {
                warnings.add(record.getMessage());
            }

            public void flush()
            {
            }

            public void close()
            {
            }
        });
        // An empty list registers nothing and returns false. A batch with a bad name and a changed
        // biome also returns false, yet both entries are still reported rather than stopping at
        // the first.
        assertFalse(biomes.registerBiomes(List.of()));
        assertFalse(biomes.registerBiomes(List.of(new BiomeDefinition("example", "Bad Name", 1),
                new BiomeDefinition("example", "red_river", 0x123456))));
        // The exact list also proves the empty call logged nothing, and that red_river, registered
        // at start, gets a restart warning for its changed value.
        assertEquals(List.of("Error registering Biome 'example:Bad Name'.",
                "Biome 'example:red_river' properties changed. Restart the server to apply."), warnings);

        assertTrue(biomes.registerBiomes(List.of(new BiomeDefinition("example", "blue_lake", 0x0000FF))));
        assertEquals(0x0000FF, ((Holder<BiomeBase>) biomes.findBiome("example", "blue_lake")).a().j());
        // After a successful registration the server's biome registry must reject direct
        // registration, which shows registerBiomes left it frozen again.
        RegistryMaterials<BiomeBase> registry = (RegistryMaterials<BiomeBase>) MinecraftServer.getServer().ba().f(Registries.aK);
        assertThrows(IllegalStateException.class, () -> registry.register("example", "late", BiomeBase.plains()));
    }
}
