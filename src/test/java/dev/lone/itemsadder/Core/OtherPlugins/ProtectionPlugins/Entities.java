/*
 * Builds bare server entities for the protection tests and can mark one as a vehicle built from an
 * item. Also builds items whose custom data names an owner. Each entity's y and z are fixed at 5,
 * so a test picks the region only by the x it passes.
 */
package dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins;

import itemsadder.packet.EntityVehicleUtils;
import itemsadder.packet.PluginHost;

import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.item.component.CustomData;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** Entities and vehicle items for the protection tests. */
final class Entities
{
    static CraftEntity at(PluginHost host, int x)
    {
        net.minecraft.world.entity.Entity handle = new net.minecraft.world.entity.Entity(host.world.getHandle(), UUID.randomUUID());
        // y and z of 5 fall inside both test regions' y 0..100 and z 0..10, so only x decides
        // which region, if any, holds the entity.
        handle.setPosRaw(x, 5, 5, 0, 0);
        return new CraftEntity(host.server, handle);
    }

    static CraftEntity vehicleAt(PluginHost host, int x, ItemStack item)
    {
        CraftEntity entity = at(host, x);
        // Marks the entity as a vehicle of the shop:cart definition carrying the item; the vehicle
        // checks later find the owner through it.
        new EntityVehicleUtils(new EntityVehicleUtils.Definition("shop:cart", true), item).spawned(entity);
        return entity;
    }

    /** A vehicle item whose data names the player as its owner. */
    static ItemStack ownedBy(Player player)
    {
        // The owner's UUID string goes under an itemsadder compound in the item's custom data
        // component. That data is set on a native copy of a stone item, which is then copied back
        // to a Bukkit stack.
        NBTTagCompound data = new NBTTagCompound();
        data.a("owner", player.getUniqueId().toString());
        NBTTagCompound root = new NBTTagCompound();
        root.a("itemsadder", data);
        net.minecraft.world.item.ItemStack handle = CraftItemStack.asNMSCopy(new ItemStack(Material.STONE));
        handle.b(DataComponents.b, CustomData.a(root));
        return CraftItemStack.asBukkitCopy(handle);
    }
}
