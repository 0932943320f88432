// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.item.equipment;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.resources.ResourceKey;

public interface EquipmentAssets {
    /** The registry key of equipment assets. */
    ResourceKey<Object> a = new ResourceKey<>(Registries.ROOT, MinecraftKey.a("equipment_asset"));
}
