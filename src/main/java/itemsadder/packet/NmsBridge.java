/*
 * Declares player actions that reach into the running server version: ping, mounting and
 * interacting with entities, chat completions, block break speed, using an item on a block, item
 * cooldowns and arm swings, and writing an equipment slot into a ProtocolLib packet.
 * ItemsAdderMain.enable registers V1215PlayerAdapter under this interface in ServiceLocator.
 */
package itemsadder.packet;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Player operations on the running server version.
 */
public interface NmsBridge {
    int getPing(Player player);

    void addEquipmentSlot(PacketContainer packet, EnumWrappers.ItemSlot slot, ItemStack bukkitStack);

    void mount(Player player, Entity entity);

    void interactWithEntity(Player player, Entity entity);

    /**
     * The completions collection must not be null.
     */
    void addChatCompletions(Player player, @NotNull Collection completions);

    /**
     * The completions collection must not be null here either.
     */
    void removeChatCompletions(Player player, @NotNull Collection completions);

    void setBlockBreakSpeed(Player player, float speed);

    void resetBlockBreakSpeed(Player player);

    boolean useItemOnBlock(Player player, EquipmentSlot hand, Block bukkitBlock, Location bukkitLocation, BlockFace bukkitBlockFace);

    void setItemCooldown(Player player, ItemStack itemStack, int cooldown);

    void playArmSwing(Player player, EquipmentSlot hand);
}
