// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5.entity;

import net.kyori.adventure.inventory.Book;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.bungeecord.BungeeComponentSerializer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.minecraft.core.BlockPosition;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.PacketPlayOutBlockChange;
import net.minecraft.server.level.EntityPlayer;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_21_R5.CraftServer;
import org.bukkit.craftbukkit.v1_21_R5.block.data.CraftBlockData;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** An online player: what is sent to it lands on its handle's connection. */
public class CraftPlayer extends CraftHumanEntity implements Player {
    private final Player.Spigot spigot = new Player.Spigot() {
        @Override
        public void sendMessage(BaseComponent... components) {
            CraftPlayer.this.sendMessage(BungeeComponentSerializer.get().deserialize(components));
        }
    };

    /** The book last opened on the player's screen (an ItemStack or a Book). */
    public Object openedBook;

    public CraftPlayer(CraftServer server, EntityPlayer entity) {
        super(server, entity);
    }

    @Override
    public EntityPlayer getHandle() {
        return (EntityPlayer) entity;
    }

    @Override
    public void sendMessage(String message) {
        sendMessage(Component.text(message));
    }

    @Override
    public void sendMessage(Component message) {
        getHandle().g.b(new ClientboundSystemChatPacket(message, false));
    }

    /** Only the client is told; the world is not changed. */
    @Override
    public void sendBlockChange(Location location, BlockData data) {
        getHandle().g.b(new PacketPlayOutBlockChange(new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ()), ((CraftBlockData) data).getState()));
    }

    @Override
    public Player.Spigot spigot() {
        return spigot;
    }

    /** The stand-in keeps no client view of the inventory to resend. */
    @Override
    public void updateInventory() {
    }

    @Override
    public void openBook(ItemStack book) {
        openedBook = book;
    }

    @Override
    public void openBook(Book book) {
        openedBook = book;
    }
}
