/*
 * Looks up, reads, writes and registers biomes in the running server's biome registry, turning the
 * plugin's namespace and key strings into registry holders. lookupHolder is the shared lookup:
 * findBiome, setBiome and registerBiomes all resolve names through it and treat null as not found.
 * setBiome rewrites the biome of the chunk section that holds a location and then passes the chunk
 * to the world handle's chunk source, while sendChunk resends a whole chunk to one player.
 * registerBiomes opens the registry by writing two of its fields by reflection, adds biomes cloned
 * from plains with the definition's water color, and then restores both fields.
 */
package itemsadder.packet;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.RegistryMaterials;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.level.biome.BiomeBase;
import net.minecraft.world.level.biome.BiomeFog;
import net.minecraft.world.level.chunk.Chunk;
import net.minecraft.world.level.chunk.ChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_21_R5.CraftChunk;
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class BiomeAdapterImpl implements BiomeAdapter {

    @Override
    public @Nullable Object findBiome(String namespace, String key) {
        return lookupHolder(namespace, key);
    }

    /**
     * Builds a resource key in the same registry that registerBiomes edits and returns the holder,
     * or null when the lookup's Optional is empty, so callers test for null rather than catch an
     * exception.
     */
    public @Nullable Holder lookupHolder(String namespace, String key) {
        return MinecraftServer.getServer().ba()
                .f(Registries.aK)
                .a(ResourceKey.a(Registries.aK,
                        MinecraftKey.a(namespace, key)))
                .orElse(null);
    }

    @Override
    public String getBiomeKey(Block block) {
        // A null chunk handle yields null. Otherwise the holder at the block's exact position is
        // mapped back to its registry key, whose toString gives the namespace:path form that
        // setBiome and findBiome take apart again.
        Chunk chunk = toNmsChunk(block.getChunk());
        if (chunk != null) {
            Holder biome = chunk.I().v(new BlockPosition(block.getX(), block.getY(), block.getZ()));
            MinecraftKey biomeKey = MinecraftServer.getServer().ba().f(Registries.aK).b((BiomeBase) biome.a());
            return biomeKey == null ? null : biomeKey.toString();
        }
        return null;
    }


    public static Chunk toNmsChunk(org.bukkit.Chunk chunk) {
        // The cast accepts only CraftChunk, so any other Chunk implementation fails with
        // ClassCastException before a handle is requested at a fixed status.
        return (Chunk) ((CraftChunk) chunk).getHandle(ChunkStatus.n);
    }

    @Override
    public void setBiome(Block block, String namespace, String key) {
        setBiome(block.getLocation(), namespace, key, true);
    }


    @Override
    public void setBiome(Location location, String namespace, String key, boolean updateChunk) {
        CraftWorld world = ((CraftWorld) location.getWorld());


        // The biome is resolved first. An unknown key or a location with no world returns without
        // touching any chunk.
        Holder holder = lookupHolder(namespace, key);
        if (holder == null)
            return;

        if (world == null)
            return;

        Chunk chunk = toNmsChunk(location.getChunk());
        ChunkSection section = chunk.b(chunk.f(location.getBlockY()));
        // The three loops write all 64 cells (x, y and z each run from 0 to 3) of the section
        // chosen by the location's Y. The whole section therefore takes the biome, not just the
        // block at the location.
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                for (int z = 0; z < 4; z++) {
                    section.setBiome(x, y, z, holder);
                }
            }
        }

        chunk.i();

        var chunkProviderServer = world.getHandle().n();
        chunkProviderServer.a.b(List.of(chunk));


    }

    @Override
    public void sendChunk(org.bukkit.Chunk chunk, Player player) {

        Chunk nmsChunk = toNmsChunk(chunk);
        PlayerConnection connection = ((CraftPlayer) player).getHandle().g;

        // A player whose connection is already closed gets no packet.
        if (connection.isDisconnected())
            return;

        // The packet is built from the whole chunk, so every section is resent, not only the one
        // that setBiome changed.
        connection.b(new ClientboundLevelChunkWithLightPacket(nmsChunk, nmsChunk.I().T().q(), null, null));
    }

    @Override
    public boolean registerBiomes(List biomes) {
        // An empty list returns false before any registry field is touched.
        if (biomes.isEmpty()) {
            return false;
        }
        Field unregisteredField;
        // Finds the Map field of RegistryMaterials that ReflectionUtil reports at index 5. It is
        // set to a fresh IdentityHashMap while biomes are added and back to null afterwards.
        if ((unregisteredField = ReflectionUtil.findField(RegistryMaterials.class, Map.class, 5)) == null) {
            throw new RuntimeException("Error injecting blocks: field_unregisteredIntrusiveHolders is null");
        }

        RegistryMaterials reg = (RegistryMaterials) MinecraftServer.getServer().ba()
                .f(Registries.aK);

        Field frozenField;
        try {
            // The boolean field at index 0 is set to false before any change, and the finally
            // block sets it back to true even if a biome fails. A missing field or an access error
            // aborts before anything is added.
            frozenField = ReflectionUtil.findField(RegistryMaterials.class, boolean.class, 0);
            if (frozenField == null) {
                throw new RuntimeException("Error injecting Biome: field_frozen is null");
            }

            frozenField.set(reg, false);
        } catch (SecurityException | IllegalArgumentException | IllegalAccessException | NullPointerException e) {
            PluginLog.warn("Error injecting Biome: " + e.getMessage());
            throw new RuntimeException(e);
        }

        // Counts only biomes that were newly added. Existing keys and failures are not counted, so
        // the method returns true only when at least one new biome went in.
        AtomicInteger success = new AtomicInteger();
        try {

            try {
                // This must succeed before any registration below. If it fails the method throws,
                // but the finally block still restores the boolean field.
                unregisteredField.set(reg, new IdentityHashMap<>());
            } catch (Throwable x) {
                throw new RuntimeException("Failed to reset unregisteredIntrusiveHolders", x);
            }

            // Shared across the loop so that the restart warning is logged at most once per call.
            // It is an AtomicBoolean because the lambda below cannot assign a local variable.
            AtomicBoolean warnedAboutChangedProperties = new AtomicBoolean();


            for (Object o : biomes) {
                BiomeDefinition biomeDefinition = (BiomeDefinition) o;
                try {
                    MinecraftKey key = MinecraftKey.a(biomeDefinition.getNamespace(), biomeDefinition.getName());
                    ResourceKey keyBiome = ResourceKey.a(Registries.aK, key);
                    // A key that already exists is skipped and never updated in place. Only its
                    // stored water color is compared with the definition's, and a mismatch logs
                    // the restart warning.
                    if (reg.e(keyBiome)) {
                        if (!warnedAboutChangedProperties.get()) {
                            int waterColor = biomeDefinition.getWaterColor();
                            reg.a(keyBiome).ifPresent(existing -> {
                                if (((BiomeBase) ((Holder) existing).a()).j() != waterColor) {
                                    PluginLog.warn("Biome '" + biomeDefinition.getNamespace() + ":" + biomeDefinition.getName() + "' properties changed. Restart the server to apply.");
                                    warnedAboutChangedProperties.set(true);
                                }
                            });
                        }
                        continue;
                    }

                    // Default to plains
                    Holder<BiomeBase> plains = lookupHolder("minecraft", "plains");
                    if (plains == null) {
                        PluginLog.warn("Failed to find plains biome in Minecraft registry. Cannot register custom biome '" + biomeDefinition.getNamespace() + ":" + biomeDefinition.getName() + "'.");
                        continue;
                    }
                    // Everything except the definition's water color comes from plains. Optional
                    // foliage and grass color overrides are copied only when plains has them.
                    Integer foliageColorOverride = plains.a().i().e().orElse(null);
                    Integer grassColorOverride = plains.a().i().g().orElse(null);
                    BiomeFog.a fogBuilder = new BiomeFog.a()
                            .a(plains.a().i().a())
                            .b(biomeDefinition.getWaterColor())
                            .c(plains.a().i().c())
                            .d(plains.a().i().d())
                            .f(plains.a().g())
                            .a(plains.a().i().h())
                            .a(plains.a().i().n());
                    
                    if(foliageColorOverride != null)
                        fogBuilder.e(foliageColorOverride);
                    if(grassColorOverride != null)
                        fogBuilder.g(grassColorOverride);

                    plains.a().i().i().ifPresent(fogBuilder::a);
                    plains.a().i().j().ifPresent(fogBuilder::a);
                    plains.a().i().k().ifPresent(fogBuilder::a);
                    plains.a().i().l().ifPresent(fogBuilder::a);
                    plains.a().p().ifPresent(fogBuilder::a);
                    BiomeFog biomeFog = fogBuilder.b();


                    BiomeBase biome = new BiomeBase.a()
                            .a(plains.a().i.a())
                            .a(plains.a().h())
                            .b(plains.a().i.d())
                            .a(biomeFog)
                            .a(plains.a().b())
                            .a(plains.a().d())
                            .a(plains.a().i.c())
                            .a(plains.a().i.b())
                            .a();

                    reg.f(biome);
                    Holder.c holder = reg.a(keyBiome, biome, RegistrationInfo.a);

                    java.lang.reflect.Method method_bindTags;
                    {
                        // Tags are collected from a direct holder that wraps the biome, then bound
                        // to the registered holder by reflection. The method is looked up first by
                        // the name bindTags and, failing that, as a package-private void method
                        // that takes a Collection.
                        HashSet set = new HashSet<>();
                        Holder.a(biome).c().forEach(set::add);
                        if ((method_bindTags = ReflectionUtil.findMethod(Holder.c.class, "bindTags", new Class[]{Collection.class})) == null) {
                            method_bindTags = ReflectionUtil.findMethod(void.class, Holder.c.class, AccessLevel.PACKAGE_PRIVATE, new Class[]{Collection.class});
                        }
                        // By this point the biome is already registered. The throw is caught
                        // below, so the biome is logged as a failure and not counted in success.
                        if (null == method_bindTags) {
                            throw new RuntimeException("Error injecting Biome: method_bindTags is null");
                        }
                        method_bindTags.invoke(holder, set);
                    }
                    PluginLog.info("Injected Biome into Minecraft Registry: " + biomeDefinition.getNamespace() + ":" + biomeDefinition.getName());
                    success.incrementAndGet();
                } catch (Throwable x) {
                    PluginLog.warn("Error registering Biome '" + biomeDefinition.getNamespace() + ":" + biomeDefinition.getName() + "'.", x);
                }
            }

            try {
                // If resetting the field to null fails, the method returns false even when biomes
                // were added; the finally block still restores the boolean field.
                unregisteredField.set(reg, null);
            } catch (IllegalAccessException x) {
                PluginLog.warn("Failed to reset unregisteredIntrusiveHolders: " + x.getMessage(), x);
                return false;
            }

        } finally {
            try {
                frozenField.set(reg, true);
            } catch (IllegalAccessException e) {
                PluginLog.warn("Failed to freeze registry: " + e.getMessage(), e);
            }
        }


        return success.get() > 0;
    }


}
