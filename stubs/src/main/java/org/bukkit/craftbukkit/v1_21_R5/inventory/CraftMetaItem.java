// Stand-in for the game server host (CraftBukkit): plain, only the members this project calls.
package org.bukkit.craftbukkit.v1_21_R5.inventory;

import java.util.List;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.world.item.component.CustomModelData;

import org.bukkit.Color;
import org.bukkit.NamespacedKey;
import org.bukkit.craftbukkit.v1_21_R5.util.CraftNamespacedKey;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;

/** Item meta over a copy of a stack's components. */
public class CraftMetaItem implements ItemMeta {
    final DataComponentMap components;

    public CraftMetaItem() {
        this(new DataComponentMap());
    }

    public CraftMetaItem(DataComponentMap components) {
        this.components = new DataComponentMap(components);
    }

    public boolean isEmpty() {
        return components.isEmpty();
    }

    @Override
    public String getDisplayName() {
        IChatBaseComponent name = components.a(DataComponents.CUSTOM_NAME);
        return name == null ? "" : name.getString();
    }

    @Override
    public void setDisplayName(String name) {
        // An empty name is stored here as an empty custom name, and § color codes stay literal
        // text; Spigot passes the name through CraftChatMessage.fromStringOrNull, so an empty name
        // removes the custom name and codes become styles.
        components.set(DataComponents.CUSTOM_NAME, name == null ? null : IChatBaseComponent.b(name));
    }

    @Override
    public NamespacedKey getItemModel() {
        MinecraftKey model = components.a(DataComponents.ITEM_MODEL);
        return model == null ? null : CraftNamespacedKey.fromMinecraft(model);
    }

    @Override
    public void setItemModel(NamespacedKey itemModel) {
        components.set(DataComponents.ITEM_MODEL, itemModel == null ? null : CraftNamespacedKey.toMinecraft(itemModel));
    }

    @Override
    public void setCustomModelData(Integer data) {
        components.set(DataComponents.CUSTOM_MODEL_DATA, data == null ? null : new CustomModelData(List.of(data.floatValue()), List.of()));
    }

    @Override
    public CustomModelDataComponent getCustomModelDataComponent() {
        CustomModelData data = components.a(DataComponents.CUSTOM_MODEL_DATA);
        return data == null ? new Component0(List.of(), List.of()) : new Component0(data.floats(), data.colors().stream().map(Color::fromRGB).toList());
    }

    @Override
    public void setCustomModelDataComponent(CustomModelDataComponent component) {
        // Only floats and colors are written; Bukkit's CustomModelDataComponent also carries flags
        // and strings, which this stub neither reads nor stores.
        components.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(component.getFloats(), component.getColors().stream().map(Color::asRGB).toList()));
    }

    @Override
    public CraftMetaItem clone() {
        return new CraftMetaItem(components);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftMetaItem other && components.equals(other.components);
    }

    @Override
    public int hashCode() {
        return components.hashCode();
    }

    private static final class Component0 implements CustomModelDataComponent {
        private final List<Float> floats;
        private List<Color> colors;

        Component0(List<Float> floats, List<Color> colors) {
            this.floats = floats;
            this.colors = colors;
        }

        @Override
        public List<Float> getFloats() {
            return floats;
        }

        @Override
        public List<Color> getColors() {
            return colors;
        }

        @Override
        public void setColors(List<Color> colors) {
            this.colors = List.copyOf(colors);
        }
    }
}
