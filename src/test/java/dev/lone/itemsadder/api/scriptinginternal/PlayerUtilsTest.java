/*
 * Checks PlayerUtils against the host player. It covers holding, giving and removing items by
 * custom id, material name or CustomStack, with custom items kept apart from plain materials. It
 * also covers dropping an item when the inventory is full, and finding the block or entity in the
 * player's line of sight within a range.
 */
package dev.lone.itemsadder.api.scriptinginternal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lone.itemsadder.api.CustomStack;

import itemsadder.packet.ItemsAdderMain;
import itemsadder.packet.PluginHost;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlayerUtilsTest
{
    static final PluginHost host = new PluginHost();
    final Player p = host.player;
    final PlayerInventory inventory = host.player.getInventory();

    /**
     * The host and its player are static and shared, so the inventory is emptied before every
     * test.
     */
    @BeforeEach
    void emptyInventory()
    {
        for (int slot = 0; slot < inventory.getSize(); slot++)
            inventory.setItem(slot, null);
    }

    boolean isCustom(ItemStack stack, String id)
    {
        // A stack counts as the custom item when the item registered for the id matches what the
        // stack resolves to; a null slot is never custom.
        return stack != null && ItemsAdderMain.getManager().byName(id).matches(ItemsAdderMain.getManager().byItemStack(stack));
    }

    @Test
    void heldItemByIdCustomStackAndMaterial()
    {
        assertFalse(PlayerUtils.isHeld(p, "mypack:ruby"));
        assertTrue(PlayerUtils.setHeld(p, "mypack:ruby"));
        assertFalse(PlayerUtils.setHeld(p, "mypack:unknown"));
        assertTrue(PlayerUtils.isHeld(p, "mypack:ruby"));
        assertFalse(PlayerUtils.isHeld(p, "mypack:cup"));
        assertFalse(PlayerUtils.isHeld(p, "mypack:unknown"));
        assertTrue(PlayerUtils.isHeld(p, CustomStack.getInstance("mypack:ruby")));
        assertFalse(PlayerUtils.isHeld(p, CustomStack.getInstance("mypack:cup")));
        // While the ruby is held, the EMERALD material check passes too; a plain emerald, though,
        // is not taken for the ruby.
        assertTrue(PlayerUtils.isHeld(p, Material.EMERALD));

        inventory.setItemInHand(new ItemStack(Material.EMERALD));
        assertFalse(PlayerUtils.isHeld(p, "mypack:ruby"));
        assertFalse(PlayerUtils.isHeld(p, CustomStack.getInstance("mypack:ruby")));
    }

    @Test
    void giveAndRemoveCustomItemsBeforeMaterials()
    {
        // Given items fill the first empty slot, so the cup takes slot 0 and stone takes slot 1.
        // Lowercase stone is read as a material, while an unknown id and air are refused.
        assertTrue(PlayerUtils.giveItem(p, "mypack:cup"));
        assertTrue(isCustom(inventory.getItem(0), "mypack:cup"));
        assertTrue(PlayerUtils.giveItem(p, "stone"));
        assertEquals(Material.STONE, inventory.getItem(1).getType());
        assertFalse(PlayerUtils.giveItem(p, "mypack:unknown"));
        assertFalse(PlayerUtils.giveItem(p, "air"));

        // a plain paper is not the custom cup, and the cup is not a plain paper
        assertTrue(PlayerUtils.giveItem(p, "paper"));
        assertTrue(PlayerUtils.removeItem(p, "mypack:cup"));
        assertNull(inventory.getItem(0));
        assertFalse(PlayerUtils.removeItem(p, "mypack:cup"));
        // The cup goes back into slot 0, the first empty one, so the later check finds it there
        // once the paper is removed.
        assertTrue(PlayerUtils.giveItem(p, "mypack:cup"));
        assertTrue(PlayerUtils.removeItem(p, "paper"));
        assertFalse(PlayerUtils.removeItem(p, "paper"));
        assertTrue(isCustom(inventory.getItem(0), "mypack:cup"));

        // Material names match regardless of case: stone was given, and STONE removes it.
        assertTrue(PlayerUtils.removeItem(p, "STONE"));
        assertFalse(PlayerUtils.removeItem(p, "mypack:unknown"));
        assertFalse(PlayerUtils.removeItem(p, "air"));
    }

    @Test
    void fullInventoryDropsTheGivenItemAndRemovesOneAtATime()
    {
        for (int slot = 0; slot < inventory.getSize(); slot++)
            inventory.setItem(slot, new ItemStack(Material.DIRT, 64));
        // Every slot holds 64 dirt, so the ruby cannot fit. Giving still succeeds by dropping it
        // as the single item entity in the world, and no ruby can then be removed.
        assertTrue(PlayerUtils.giveItem(p, "mypack:ruby"));
        assertFalse(PlayerUtils.removeItem(p, "mypack:ruby"));
        List<Item> drops = host.world.getEntities().stream().filter(Item.class::isInstance).map(Item.class::cast).toList();
        assertEquals(1, drops.size());
        assertTrue(isCustom(drops.get(0).getItemStack(), "mypack:ruby"));

        assertTrue(PlayerUtils.removeItem(p, "dirt"));
        // Removing dirt takes one item from the first stack, 64 down to 63, and leaves slot 1
        // full.
        assertEquals(63, inventory.getItem(0).getAmount());
        assertEquals(64, inventory.getItem(1).getAmount());
    }

    @Test
    void blockAndEntityInFront()
    {
        // Steve stands at the origin looking along +z; Alex stands five blocks ahead
        CraftPlayer alex = host.server.addPlayer("Alex", host.world);
        alex.getHandle().setPosRaw(0, 0, 5, 0, 0);
        assertSame(alex, PlayerUtils.entityInFront(p));
        // Alex is 5 blocks away, inside the default range but beyond a range of 4.
        assertNull(PlayerUtils.entityInFront(p, 4));
        assertNull(PlayerUtils.blockInFront(p));

        Block wall = host.world.getBlockAt(0, 1, 3);
        wall.setType(Material.STONE);
        // From standing eye height, about 1.62, the look ray meets the block at y 1, which spans 1
        // to 2. A range of 2 stops short of it at z 3, and the wall now hides Alex.
        assertEquals(wall.getLocation(), PlayerUtils.blockInFront(p).getLocation());
        assertNull(PlayerUtils.blockInFront(p, 2));
        assertNull(PlayerUtils.entityInFront(p));
    }
}
