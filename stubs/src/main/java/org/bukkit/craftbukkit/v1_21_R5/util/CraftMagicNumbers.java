// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5.util;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.GenericAttributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.bukkit.Material;

/** The server's item for each material; a sword's defaults carry its attack damage modifier. */
public final class CraftMagicNumbers {
    private static final Map<Material, Item> ITEMS = new EnumMap<>(Material.class);

    static {
        for (Material material : Material.values()) {
            DataComponentMap defaults = new DataComponentMap();
            // Only the diamond sword gets default components here; on a real server every item
            // carries its own defaults.
            if (material == Material.DIAMOND_SWORD)
                defaults.set(DataComponents.o, new ItemAttributeModifiers(List.of(new ItemAttributeModifiers.c(GenericAttributes.e, new AttributeModifier(Item.i, 6.0)))));
            ITEMS.put(material, new Item(MinecraftKey.a(material.name().toLowerCase(Locale.ROOT)), defaults));
        }
    }

    private CraftMagicNumbers() {
    }

    public static Item getItem(Material material) {
        return ITEMS.get(material);
    }

    public static Block getBlock(Material material) {
        return Blocks.get(material.name().toLowerCase(Locale.ROOT));
    }

    public static Material getMaterial(Block block) {
        return Material.valueOf(block.key.toUpperCase(Locale.ROOT));
    }

    public static Material getMaterial(Item item) {
        return ITEMS.entrySet().stream().filter(e -> e.getValue() == item).findFirst().orElseThrow().getKey();
    }
}
