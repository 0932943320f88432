// Stand-in for the game server host (Bukkit API): plain, only the members this project calls.
package org.bukkit.inventory.meta;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;

public interface ItemMeta extends Cloneable {
    String getDisplayName();

    void setDisplayName(String name);

    NamespacedKey getItemModel();

    void setItemModel(NamespacedKey itemModel);

    void setCustomModelData(Integer data);

    CustomModelDataComponent getCustomModelDataComponent();

    void setCustomModelDataComponent(CustomModelDataComponent component);

    ItemMeta clone();
}
