// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutCustomSoundEffect;
import net.minecraft.network.protocol.game.PacketPlayOutWorldParticles;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.item.EntityItem;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftItem;
import org.bukkit.craftbukkit.v1_21_R5.block.CraftBlock;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntityType;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class CraftWorld implements World {
    private final String name;
    /**
     * The UID is random and new for each wrapper, so it changes between runs, unlike CraftBukkit,
     * where it is the world's saved identifier.
     */
    private final UUID uid = UUID.randomUUID();
    private final WorldServer world;

    public CraftWorld(String name, WorldServer world) {
        this.name = name;
        this.world = world;
        world.setWorld(this);
    }

    public WorldServer getHandle() {
        return world;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUID() {
        return uid;
    }

    @Override
    public List<Player> getPlayers() {
        return world.A().stream().map(p -> (Player) p.getBukkitEntity()).toList();
    }

    @Override
    public CraftBlock getBlockAt(int x, int y, int z) {
        return new CraftBlock(this, x, y, z);
    }

    @Override
    public CraftBlock getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public CraftChunk getChunkAt(int x, int z) {
        // Only a wrapper is made and nothing is loaded or generated, unlike CraftBukkit, which
        // loads the chunk.
        return new CraftChunk(this, x, z);
    }

    @Override
    public CraftChunk[] getLoadedChunks() {
        return world.getLoadedChunks().stream().map(c -> new CraftChunk(this, c.locX, c.locZ)).toArray(CraftChunk[]::new);
    }

    /** The chunks hold y -64 to 319. */
    @Override
    public int getMinHeight() {
        // The heights are fixed, unlike CraftBukkit, which reads them from the world's dimension.
        return -64;
    }

    @Override
    public int getMaxHeight() {
        return 320;
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        net.minecraft.world.entity.Entity entity = CraftEntityType.bukkitToMinecraft(type).create(world);
        entity.setPosRaw(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        world.addFreshEntity(entity);
        return entity.getBukkitEntity();
    }

    /** The world's players receive the particles. */
    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        // Every player in the world gets the packet however far away it is, unlike the server,
        // which sends particles only to players in range.
        sendToPlayers(new PacketPlayOutWorldParticles(particle, location.getX(), location.getY(), location.getZ(), offsetX, offsetY, offsetZ, extra, count));
    }

    /** The world's players hear the sound. */
    @Override
    public void playSound(Location location, String sound, float volume, float pitch) {
        // Every player gets the packet whatever the distance, unlike the server, which limits a
        // sound to players within a range set by its volume.
        sendToPlayers(new PacketPlayOutCustomSoundEffect(sound, location.getX(), location.getY(), location.getZ(), volume, pitch));
    }

    private void sendToPlayers(Packet<?> packet) {
        for (EntityPlayer player : world.A())
            player.g.b(packet);
    }

    @Override
    public int getViewDistance() {
        return world.T().a.viewDistance;
    }

    @Override
    public List<Entity> getEntities() {
        List<Entity> entities = new ArrayList<>(getPlayers());
        world.getEntities().forEach(e -> entities.add(e.getBukkitEntity()));
        return entities;
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        EntityItem entity = new EntityItem(world, location.getX(), location.getY(), location.getZ(), CraftItemStack.asNMSCopy(item));
        CraftItem dropped = new CraftItem((CraftServer) Bukkit.getServer(), entity);
        world.addFreshEntity(entity);
        return dropped;
    }

    @Override
    public String toString() {
        return "CraftWorld{name=" + name + "}";
    }
}
