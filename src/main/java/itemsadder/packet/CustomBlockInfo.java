package itemsadder.packet;

import org.bukkit.Material;

/**
 * A custom block: a custom item of config.yml marked "block: true". The item's material and model
 * data show the placed block, and breaking the block drops the item.
 */
public class CustomBlockInfo {
    final ItemStackNbtUtils item;
    /**
     * Null when the item has no model data, so there is no model to place.
     */
    public final PlaceableModel placeableModel;

    CustomBlockInfo(ItemStackNbtUtils item) {
        this.item = item;
        this.placeableModel = item.modelData != 0 ? new PlaceableModel() : null;
    }

    public String getNamespacedID() {
        return item.getNamespacedID();
    }

    public Material getType() {
        return item.material;
    }

    public int getCustomModelData() {
        return item.modelData;
    }

    /**
     * The model a tile block shows; its spawner data is built on the first placement and kept.
     */
    public static class PlaceableModel {
        private Object spawnerNbt;

        public Object getSpawnerNbt() {
            return spawnerNbt;
        }

        public void setSpawnerNbt(Object spawnerNbt) {
            this.spawnerNbt = spawnerNbt;
        }
    }
}
