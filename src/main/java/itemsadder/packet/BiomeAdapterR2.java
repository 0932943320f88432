/*
 * Connects the BiomeAdapter interface to the server's internal classes through the CraftBukkit
 * types it imports. It looks biomes up by namespace and key in the BiomeBase registry, reads the
 * biome holder at a block, overwrites the biome cells of one chunk section, sends a chunk to a
 * player, and adds new biomes at runtime. Every lookup by name goes through getBiomeHolder, and
 * every chunk access goes through getNmsChunk. registerBiomes clears the registry's frozen flag
 * and installs a fresh holder map. It then registers each definition as a copy of plains with its
 * own color, clears the map, and restores the flag in a finally block.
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
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.BiomeBase;
import net.minecraft.world.level.biome.BiomeFog;
import net.minecraft.world.level.chunk.Chunk;
import net.minecraft.world.level.chunk.ChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_21_R2.CraftChunk;
import org.bukkit.craftbukkit.v1_21_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no fields, so every method reaches the running server through MinecraftServer.getServer()
 * at call time.
 */
public class BiomeAdapterR2 implements BiomeAdapter {
    @Override
    public @Nullable Object getBiome(String namespace, String key) {
        // Returns the holder as a plain Object so that interface callers need no server types;
        // null means the namespaced key is not registered.
        return getBiomeHolder(namespace, key);
    }
    public @Nullable Holder getBiomeHolder(String namespace, String key) {
        // Builds a ResourceKey from Registries.aI and the namespace/key pair, then looks it up in
        // the registry reached through ba().e(...). An empty Optional becomes null, so
        // ("minecraft", "plains") yields the holder that registerBiomes copies from.
        return MinecraftServer.getServer().ba().e(Registries.aI).a(ResourceKey.a(Registries.aI, MinecraftKey.a(namespace, key))).orElse(null);
    }

    @Override
    public String getBiomeKey(Block block) {
        // getNmsChunk casts to CraftChunk, so the block must come from a CraftBukkit world.
        Chunk nmsChunk = getNmsChunk(block.getChunk());
        if(nmsChunk != null) {
            // The block's absolute coordinates go into a BlockPosition and through H().t(...) to
            // get the holder for that spot.
            Holder<BiomeBase> biome = nmsChunk.H().t(new BlockPosition(block.getX(), block.getY(), block.getZ()));
            // Reverse lookup: the holder's value is passed to the registry's b(...) to get its
            // key, and a value the registry does not know gives null.
            MinecraftKey id = MinecraftServer.getServer().ba().e(Registries.aI).b(biome.a());
            if(id == null)
                return null;
            // MinecraftKey prints as namespace:path, e.g. minecraft:plains.
            return id.toString();
        }
        return null;
    }
    public static Chunk getNmsChunk(org.bukkit.Chunk chunk) {
        // Any Chunk that is not a CraftChunk fails here with ClassCastException.
        return (Chunk) ((CraftChunk) chunk).getHandle(ChunkStatus.n);
    }

    @Override
    public void setBlockBiome(Block block, String namespace, String biome) {
        // Always reloads, and the change covers the block's whole section, not just this one
        // block.
        setBiome(block.getLocation(), namespace, biome, true);
    }

    @Override
    public void setBiome(Location loc, String namespace, String biome, boolean reload) {
        CraftWorld world = (CraftWorld) loc.getWorld();
        Holder<BiomeBase> holderBiome = getBiomeHolder(namespace, biome);

        // An unknown biome or a null world makes the call a silent no-op before any chunk data is
        // touched.
        if (holderBiome == null) return;

        if (world == null) return;

        Chunk nmsChunk = getNmsChunk(loc.getChunk());
        // Only the location's block Y picks the section; its X and Z only choose the chunk.
        ChunkSection nmsChunkSection = nmsChunk.b(nmsChunk.f(loc.getBlockY()));
        // Cells are addressed 0..3 on each axis, so these loops make 4 x 4 x 4 = 64 setBiome calls
        // and give every cell of the section the same holder.
        for (int x = 0; x < 4; ++x) {
            for (int y = 0; y < 4; ++y) {
                for (int z = 0; z < 4; ++z) {
                    nmsChunkSection.setBiome(x, y, z, holderBiome);
                }
            }
        }

        nmsChunk.i();
        // Only with reload true is the chunk handed, in a one-element immutable list, to the world
        // handle's m().a.a(...). With reload false nothing is pushed from here.
        if (reload) world.getHandle().m().a.a(List.of(nmsChunk));
    }

    @Override
    public void sendChunkToPlayer(org.bukkit.Chunk chunk, Player player) {
        Chunk nmsChunk = getNmsChunk(chunk);
        // The CraftPlayer cast requires a CraftBukkit player, and the connection is read from the
        // handle's f field.
        PlayerConnection connection = ((CraftPlayer) player).getHandle().f;
        // A disconnected connection is skipped, so no packet is built for a player who has left.
        if (!connection.isDisconnected())
            connection.b(new ClientboundLevelChunkWithLightPacket(nmsChunk, ((nmsChunk.H()).R()).p(), null, null));
    }

    /**
     * Definitions that already exist are never replaced and never counted. Only definitions that
     * get through registration and tag binding raise the count.
     */
    @Override
    public boolean registerBiomes(List biomes) {
        // Access the unregisteredIntrusiveHolders field in RegistryMaterials
        Field unregisteredIntrusiveHolders = ReflectionUtil.findField(RegistryMaterials.class, Map.class, 5);
        // A missing field aborts with an exception before anything in the registry has been
        // changed.
        if (unregisteredIntrusiveHolders == null) {
            throw new RuntimeException("Error injecting blocks: field_unregisteredIntrusiveHolders is null");
        }
        // Same registry that getBiomeHolder reads, cast to RegistryMaterials so that its fields
        // can be written reflectively.
        RegistryMaterials biomeRegistry = (RegistryMaterials) MinecraftServer.getServer().ba().e(Registries.aI);
        // First we need to "unfreeze" the registry by setting the 'frozen' field to false
        Field frozenField;
        try {
            // Find boolean field in RegistryMaterials
            frozenField = ReflectionUtil.findField(RegistryMaterials.class, boolean.class, 0);
            if (frozenField == null) {
                throw new RuntimeException("Error injecting Biome: field_frozen is null");
            }
            // Once this set succeeds, the finally below is what restores the flag. A failure
            // before it leaves the flag untouched.
            frozenField.set(biomeRegistry, false);
        } catch (SecurityException | IllegalArgumentException | IllegalAccessException | NullPointerException e) {
            ConsoleLogger.warn("Error injecting Biome: " + e.getMessage());
            // Reflection failures are logged and rethrown wrapped, so the caller sees an exception
            // rather than a false return.
            throw new RuntimeException(e);
        }
        final AtomicInteger registeredCount = new AtomicInteger();
        try {
            // Give unregisteredIntrusiveHolders an empty map so intrusive holders can be created
            try {
                IdentityHashMap map = new IdentityHashMap();
                // The map is replaced on every call, and IdentityHashMap compares keys by
                // reference rather than by equals.
                unregisteredIntrusiveHolders.set(biomeRegistry, map);
            } catch (Throwable t) {
                // Throwing here still runs the finally below, so the registry is refrozen.
                throw new RuntimeException("Failed to reset unregisteredIntrusiveHolders", t);
            }

            // Shared across the loop, so at most one properties-changed warning is logged per
            // call. After it, later existing definitions are skipped without any check.
            AtomicBoolean loggedPropertiesChangeWarning = new AtomicBoolean();
            for (BiomeDefinition biomeDef : (List<BiomeDefinition>) biomes) {
                try {
                    MinecraftKey key = MinecraftKey.a(biomeDef.getNamespace(), biomeDef.getKey());
                    ResourceKey<BiomeBase> nmsKey = ResourceKey.a(Registries.aI, key);
                    if (biomeRegistry.e(nmsKey)) {
                        if (loggedPropertiesChangeWarning.get()) continue;

                        // Already registered: warn once if the configured color differs
                        int expectedRgb = biomeDef.getColor();
                        biomeRegistry.a(nmsKey).ifPresent(existing -> {
                            // Compares the existing value's i() with the definition's color; equal
                            // values log nothing.
                            int rgb = ((BiomeBase) ((Holder) existing).a()).i();
                            if (rgb != expectedRgb) {
                                ConsoleLogger.warn("Biome '" + biomeDef.getNamespace() + ":" + biomeDef.getKey() + "' properties changed. Restart the server to apply.");
                                loggedPropertiesChangeWarning.set(true);
                            }
                        });
                        continue;
                    }

                    // plains is looked up again for every definition; it is the template for
                    // everything except the definition's color.
                    Holder<BiomeBase> defaultHolder = getBiomeHolder("minecraft", "plains");
                    if (defaultHolder == null) {
                        // Without plains this definition is logged and skipped, it is not counted,
                        // and the loop goes on.
                        ConsoleLogger.warn("Failed to find plains biome in Minecraft registry. Cannot register custom biome '" + biomeDef.getNamespace() + ":" + biomeDef.getKey() + "'.");
                        continue;
                    }

                    // Both values are optional on plains, so each is passed to the builder only
                    // when present. For example, a plains with no grass override leaves f(...)
                    // uncalled.
                    Integer foliageColorOverride = defaultHolder.a().h().e().orElse(null);
                    Integer grassColorOverride = defaultHolder.a().h().f().orElse(null);
                    // All values come from plains except the b(...) argument, which is the
                    // definition's color.
                    BiomeFog.a builder = new BiomeFog.a()
                            .a(defaultHolder.a().h().a())
                            .b(biomeDef.getColor())
                            .c(defaultHolder.a().h().c())
                            .d(defaultHolder.a().h().d())
                            .a(defaultHolder.a().h().g());

                    if (foliageColorOverride != null) builder.e(foliageColorOverride);
                    if (grassColorOverride != null) builder.f(grassColorOverride);

                    // Copy the optional effects from plains
                    defaultHolder.a().h().h().ifPresent(builder::a);
                    defaultHolder.a().h().i().ifPresent(builder::a);
                    defaultHolder.a().h().j().ifPresent(builder::a);
                    defaultHolder.a().h().k().ifPresent(builder::a);
                    // This last optional comes from the biome value's o() rather than from h(),
                    // but it goes into the same builder.
                    defaultHolder.a().o().ifPresent(builder::a);

                    BiomeFog customSettings = builder.a();

                    // Every part except the settings built above is copied from plains, including
                    // values read from its i field.
                    BiomeBase biome = new BiomeBase.a()
                            .a(defaultHolder.a().i.a())
                            .a(defaultHolder.a().g())
                            .b(defaultHolder.a().i.d())
                            .a(customSettings)
                            .a(defaultHolder.a().b())
                            .a(defaultHolder.a().d())
                            .a(defaultHolder.a().i.c())
                            .a(defaultHolder.a().i.b())
                            .a();

                    // Runs while the identity map installed before the loop is in place; that map
                    // is cleared only after the loop ends.
                    biomeRegistry.f(biome);
                    // Register the biome
                    Holder.c<BiomeBase> biomeHolder = biomeRegistry.a(nmsKey, biome, RegistrationInfo.a);
                    // Collect tags
                    HashSet<TagKey<BiomeBase>> tags = new HashSet<>();

                    // Tags are read from a Holder built around the new biome object and collected
                    // into a HashSet, so duplicates collapse before binding.
                    Holder.a(biome).c().forEach(tags::add);

                    // Bind the tags to the holder.
                    Method bindTags = ReflectionUtil.findMethod(Holder.c.class, "bindTags", new Class[]{Collection.class});
                    // If the lookup by name fails, it falls back to a package-private void method
                    // of Holder.c that takes one Collection. This search repeats for each
                    // definition.
                    if (bindTags == null) {
                        bindTags = ReflectionUtil.findMethodBySignature(void.class, Holder.c.class, AccessLevel.PACKAGE_PRIVATE, new Class[]{Collection.class});
                    }
                    if (bindTags == null)
                        throw new RuntimeException("Error injecting Biome: method_bindTags is null");
                    // Any exception from invoke lands in the per-definition catch, so this
                    // definition is logged and not counted even though the registration call above
                    // has already run.
                    bindTags.invoke(biomeHolder, tags);

                    ConsoleLogger.info("Injected Biome into Minecraft Registry: " + biomeDef.getNamespace() + ":" + biomeDef.getKey());
                    registeredCount.incrementAndGet();
                } catch (Throwable t) {
                    // A Throwable from one definition is only logged, so one bad entry does not
                    // stop the rest.
                    ConsoleLogger.warn("Error registering Biome '" + biomeDef.getNamespace() + ":" + biomeDef.getKey() + "'.", t);
                }
            }

            // Clear unregisteredIntrusiveHolders again
            try {
                // If clearing fails, the method returns false even when biomes were registered,
                // and the finally still refreezes the registry.
                unregisteredIntrusiveHolders.set(biomeRegistry, null);
            } catch (IllegalAccessException e) {
                ConsoleLogger.warn("Failed to reset unregisteredIntrusiveHolders: " + e.getMessage(), e);
                return false;
            }
        } finally {
            // ALWAYS re-freeze the registry
            try {
                // Runs on every exit after the unfreeze, including the early false return and
                // exceptions thrown above.
                frozenField.set(biomeRegistry, true);
            } catch (IllegalAccessException e) {
                ConsoleLogger.warn("Failed to freeze registry: " + e.getMessage(), e);
            }
        }
        // Example: three definitions with two already present and one added gives true; if all
        // three exist, or every new one fails, the result is false.
        return registeredCount.get() > 0;
    }
}
