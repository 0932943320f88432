/*
 * Serves a BiomeAdapter caller by mapping Bukkit objects onto server-side biome data. It looks up
 * biome holders by namespace and path, reports the key of the biome at a block, rewrites every
 * biome cell of one chunk section, resends a chunk to a single player, and registers new biomes
 * whose properties are taken from plains. Lookups and registration share the registry reached
 * through ba().f(Registries.aK), and setBiome returns without change for a key that
 * findBiomeHolder cannot resolve. The class holds no state of its own.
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
import net.minecraft.core.IRegistryCustom;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.RegistryMaterials;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.PlayerConnection;
import net.minecraft.tags.TagKey;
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

public class BiomeRegistrarCopy implements BiomeAdapter {

    @Override
    public @Nullable Object getBiome(String namespace, String key) {
        // The Holder is returned as a plain Object, null when findBiomeHolder finds nothing.
        return findBiomeHolder(namespace, key);
    }

    @Nullable
    public Holder findBiomeHolder(String namespace, String path) {
        // The ResourceKey made from namespace and path goes to a(...) on the registry, and
        // orElse(null) turns an empty Optional into null.
        return MinecraftServer.getServer().ba()
                .f(Registries.aK)
                .a(ResourceKey.a(Registries.aK, MinecraftKey.a(namespace, path)))
                .orElse(null);
    }

    @Override
    public String getBiomeKey(Block block) {
        // getNmsChunk casts to CraftChunk, so a chunk from another implementation throws
        // ClassCastException before the null check.
        final Chunk chunk = getNmsChunk(block.getChunk());
        if (chunk != null) {
            // The value reached by I().v(...) for a BlockPosition built from the block's exact
            // coordinates is cast, unchecked, to Holder<BiomeBase>.
            @SuppressWarnings("unchecked")
            final Holder<BiomeBase> biome = (Holder<BiomeBase>) chunk
                    .I()
                    .v(new BlockPosition(block.getX(), block.getY(), block.getZ()));

            MinecraftKey biomeNMSKey = MinecraftServer.getServer()
                    .ba()
                    .f(Registries.aK)
                    .b(biome.a());

            // A null from b(...) is passed back as null instead of failing in toString.
            if (biomeNMSKey == null)
                return null;

            // MinecraftKey.toString gives the namespace:path form, such as minecraft:plains.
            return biomeNMSKey.toString();
        }
        return null;
    }

    public static Chunk getNmsChunk(org.bukkit.Chunk chunk) {
        return (Chunk) ((CraftChunk) chunk).getHandle(ChunkStatus.n);
    }

    @Override
    public void setBlockBiome(Block block, String namespace, String key) {
        setBiome(block.getLocation(), namespace, key, true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setBiome(Location location, String namespace, String key, boolean updateChunk) {
        CraftWorld world = (CraftWorld) location.getWorld();
        // This lookup comes before the world check, so an unknown key returns before anything else
        // is read.
        Holder biomeHolder = findBiomeHolder(namespace, key);
        if (biomeHolder == null)
            return; // Biome not found
        if (world == null)
            return; // World not found

        final Chunk chunk = getNmsChunk(location.getChunk());
        // Only the block Y feeds f(...) and then b(...) to pick the ChunkSection. X and Z matter
        // only in choosing the chunk.
        ChunkSection chunkSection = chunk.b(chunk.f(location.getBlockY()));
        // Loop 4x4x4
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                for (int z = 0; z < 4; z++) {
                    // Three loops of 4 make 64 calls, covering every biome cell of the section, so
                    // the whole section changes, not only the block's cell.
                    chunkSection.setBiome(x, y, z, (Holder<BiomeBase>) biomeHolder);
                }
            }
        }
        chunk.i();

        // Skipped when updateChunk is false. setBlockBiome always passes true, so only direct
        // callers of setBiome can skip it.
        if (updateChunk)
            world.getHandle().n().a.b(List.of(chunk));
    }

    @Override
    public void sendChunkToPlayer(org.bukkit.Chunk bukkitChunk, Player player) {
        final Chunk nmsChunk = getNmsChunk(bukkitChunk);
        // The player must be a CraftPlayer, or the cast throws. The connection is read from the
        // handle's g field.
        final PlayerConnection connection = ((CraftPlayer) player).getHandle().g;
        // Nothing is sent to a disconnected connection. Otherwise one packet is built from the
        // chunk and passed to b(...), with its last two arguments null.
        if (!connection.isDisconnected())
            connection.b(new ClientboundLevelChunkWithLightPacket(
                    nmsChunk,
                    nmsChunk.I().T().q(),// Get lightEngine
                    null,
                    null));
    }

    /**
     * Registers the given custom biomes into the server's biome registry, using
     * the vanilla plains biome for the properties they don't define.
     *
     * @param biomes List of custom biomes to register
     * @return true if at least one biome was injected
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean registerBiomes(List biomes) {
        // Returning here skips all reflection, so an empty list leaves the registry untouched.
        if (biomes.isEmpty())
            return false;

        // A missing field aborts the call before unfreezing, so the registry stays as it was.
        Field field_unregisteredIntrusiveHolders = ReflectionUtil.getFieldByType(RegistryMaterials.class, Map.class, 5);
        if (field_unregisteredIntrusiveHolders == null)
            throw new RuntimeException("Error injecting blocks: field_unregisteredIntrusiveHolders is null");

        IRegistryCustom registryWritable = MinecraftServer.getServer().ba();

        final RegistryMaterials<BiomeBase> registryMaterials = (RegistryMaterials<BiomeBase>) registryWritable
                .f(Registries.aK);

        // Kept outside the try so the finally block can reach it. That block only runs after the
        // unfreeze succeeded, since every failure here throws first.
        Field field_frozen = null;
        try {
            // Unfreeze the registry so new entries can be added
            field_frozen = ReflectionUtil.getFieldByType(RegistryMaterials.class, boolean.class, 0);
            if (field_frozen == null)
                throw new RuntimeException("Error injecting Biome: field_frozen is null");
            field_frozen.set(registryMaterials, false);
        } catch (SecurityException | IllegalArgumentException | IllegalAccessException | NullPointerException e) {
            // The listed exceptions are logged and then rethrown wrapped. A null field throws a
            // plain RuntimeException that is not in the list, so it escapes unlogged.
            ConsoleLogger.warn("Error injecting Biome: " + e.getMessage());
            throw new RuntimeException(e);
        }
        // The atomic holders exist because the forEach lambda cannot reassign captured locals.
        AtomicInteger injected = new AtomicInteger(0);
        try {
            try {
                // An IdentityHashMap tells keys apart by reference, not by equals. It is installed
                // before the loop and cleared after it.
                field_unregisteredIntrusiveHolders.set(
                        registryMaterials,
                        new IdentityHashMap<>());
            } catch (Throwable t) {
                throw new RuntimeException("Failed to reset unregisteredIntrusiveHolders", t);
            }
            AtomicBoolean warnedAboutChangedProperties = new AtomicBoolean(false);

            // Each element has its own try, so a failing biome is logged and the next one is still
            // tried. Elements are expected to be BiomeDefinition instances.
            biomes.forEach(biomeObj -> {
                try {
                    BiomeDefinition biome = (BiomeDefinition) biomeObj;
                    MinecraftKey biomeKey = MinecraftKey.a(biome.getNamespace(), biome.getId());
                    ResourceKey<BiomeBase> biomeResourceKey = ResourceKey.a(Registries.aK, biomeKey);
                    // An entry for which e(...) is true is skipped without being counted. Once one
                    // water-colour mismatch has been warned about, later entries are not compared
                    // at all.
                    if (registryMaterials.e(biomeResourceKey)) {
                        // Already registered: warn once if its water color no longer matches
                        if (!warnedAboutChangedProperties.get()) {
                            int biomeWaterColor = biome.getWaterColor();
                            registryMaterials.a(biomeResourceKey).ifPresent(holderReference -> {
                                // Only the int from a().j() is compared with getWaterColor(). No
                                // other property is checked.
                                if (holderReference.a().j() != biomeWaterColor) {
                                    ConsoleLogger.warn("Biome '" + biome.getNamespace() + ":" + biome.getId()
                                            + "' properties changed. Restart the server to apply.");
                                    warnedAboutChangedProperties.set(true);
                                }
                            });
                        }
                        // A return inside the lambda moves on to the next element, not out of
                        // registerBiomes.
                        return;
                    }

                    // Vanilla plains supplies the properties the custom biome doesn't define
                    final Holder<BiomeBase> defaultBiomeForFallbackProperties = findBiomeHolder("minecraft",
                            "plains");
                    // Plains is looked up again for each biome. If it is absent, the biome is
                    // skipped, warned about and not counted.
                    if (defaultBiomeForFallbackProperties == null) {
                        ConsoleLogger.warn("Failed to find plains biome in Minecraft registry. Cannot register custom biome '" + biome.getNamespace() + ":"
                                        + biome.getId() + "'.");
                        return;
                    }
                    // These two colours are copied only if plains has them, because the builder
                    // calls below run only for non-null values.
                    Integer foliageColorOverride = defaultBiomeForFallbackProperties.a().i().e().orElse(null);
                    Integer grassColorOverride = defaultBiomeForFallbackProperties.a().i().g().orElse(null);

                    // Only the water colour comes from the BiomeDefinition. Plains supplies the
                    // other effect values.
                    BiomeFog.a biomeSpecialEffectsBuilder = new BiomeFog.a()
                            .a(defaultBiomeForFallbackProperties.a().i().a())
                            .b(biome.getWaterColor())
                            .c(defaultBiomeForFallbackProperties.a().i().c())
                            .d(defaultBiomeForFallbackProperties.a().i().d())
                            .f(defaultBiomeForFallbackProperties.a().g())
                            .a(defaultBiomeForFallbackProperties.a().i().h())
                            .a(defaultBiomeForFallbackProperties.a().i().n());

                    if (foliageColorOverride != null)
                        biomeSpecialEffectsBuilder.e(foliageColorOverride);

                    if (grassColorOverride != null)
                        biomeSpecialEffectsBuilder.g(grassColorOverride);

                    // Each optional plains value is passed to the matching a(...) overload only
                    // when present.
                    defaultBiomeForFallbackProperties.a().i().i().ifPresent(biomeSpecialEffectsBuilder::a);
                    defaultBiomeForFallbackProperties.a().i().j().ifPresent(biomeSpecialEffectsBuilder::a);
                    defaultBiomeForFallbackProperties.a().i().k().ifPresent(biomeSpecialEffectsBuilder::a);
                    defaultBiomeForFallbackProperties.a().i().l().ifPresent(biomeSpecialEffectsBuilder::a);
                    defaultBiomeForFallbackProperties.a().p().ifPresent(biomeSpecialEffectsBuilder::a);
                    BiomeFog biomeSpecialEffects = biomeSpecialEffectsBuilder.b();

                    BiomeBase.a biomeBuilder = new BiomeBase.a()
                            .a(defaultBiomeForFallbackProperties.a().i.a())
                            .a(defaultBiomeForFallbackProperties.a().h())
                            .b(
                                    defaultBiomeForFallbackProperties.a().i.d())
                            .a(biomeSpecialEffects)
                            .a(defaultBiomeForFallbackProperties.a().b())
                            .a(defaultBiomeForFallbackProperties.a().d())
                            .a(defaultBiomeForFallbackProperties.a().i.c())
                            .a(defaultBiomeForFallbackProperties.a().i.b());

                    BiomeBase biomeBuilderResult = biomeBuilder.a();
                    // The same BiomeBase instance goes first to f(...) and then to a(...) with the
                    // key and RegistrationInfo.a. The Holder.c that a(...) returns receives the
                    // tags.
                    registryMaterials.f(biomeBuilderResult);

                    Holder.c biomeHolder = registryMaterials.a(
                            biomeResourceKey,
                            biomeBuilderResult,
                            RegistrationInfo.a);

                    // The HashSet keeps each TagKey once. The tags come from c() on the Holder
                    // that Holder.a makes from the new value.
                    HashSet<TagKey<BiomeBase>> biomeTags = new HashSet<>();
                    Holder.a(biomeBuilderResult).c().forEach(biomeTags::add);

                    // If the lookup by the name bindTags fails, a package-private void method with
                    // one Collection parameter is tried instead. This happens again for every
                    // biome.
                    Method method_bindTags = ReflectionUtil.getMethod(Holder.c.class, "bindTags",
                            new Class[] { Collection.class });
                    if (method_bindTags == null) {
                        method_bindTags = ReflectionUtil.getMethodBySignature(
                                void.class,
                                Holder.c.class,
                                AccessLevel.PACKAGE_PRIVATE,
                                new Class[] {
                                        Collection.class
                                });
                    }
                    // This throw is caught and logged by the per-biome catch. The biome stays
                    // passed to a(...) but uncounted.
                    if (method_bindTags == null) {
                        throw new RuntimeException("Error injecting Biome: method_bindTags is null");
                    }
                    method_bindTags.invoke(biomeHolder, biomeTags);

                    ConsoleLogger.info("Injected Biome into Minecraft Registry: " + biome.getNamespace()
                            + ":" + biome.getId());
                    // The count rises only after registration and tag binding both complete.
                    injected.incrementAndGet();
                } catch (Throwable t) {
                    ConsoleLogger.warn("Error registering Biome '"
                            + ((BiomeDefinition) biomeObj).getNamespace()
                            + ":" + ((BiomeDefinition) biomeObj).getId() + "'.",
                            t);
                }
            });
            try {
                // If this reset fails, false is returned regardless of how many biomes were
                // injected, while the finally block still refreezes the registry.
                field_unregisteredIntrusiveHolders.set(
                        registryMaterials,
                        null);
            } catch (IllegalAccessException finalException) {
                ConsoleLogger.warn("Failed to reset unregisteredIntrusiveHolders: " + finalException.getMessage(), finalException);
                return false;
            }
        } finally {
            try {
                // This runs whether the body returned or threw. A refreeze error is only logged.
                field_frozen.set(registryMaterials, true);
            } catch (IllegalAccessException finalException) {
                ConsoleLogger.warn("Failed to freeze registry: " + finalException.getMessage(), finalException);
            }
        }

        // For example, two new biomes that both finish give 2, so true. If every biome failed or
        // already existed, the count is 0 and the result is false.
        return injected.get() > 0;
    }
}
