package itemsadder.packet;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

/**
 * The plug-in's custom content, loaded from config.yml: custom items by namespaced id.
 */
public class ContentManager {
    private final Map<String, ItemStackNbtUtils> items = new LinkedHashMap<>();
    private final Map<String, CustomBlockInfo> blocks = new LinkedHashMap<>();
    /**
     * The custom blocks placed in the worlds.
     */
    public final BlockManager storage = new BlockManager();

    ContentManager(ConfigurationSection config) {
        ConfigurationSection section = config.getConfigurationSection("items");
        if (section != null)
            for (String id : section.getKeys(false)) {
                items.put(id, new ItemStackNbtUtils(id, section.getConfigurationSection(id)));
                if (section.getConfigurationSection(id).getBoolean("block"))
                    blocks.put(id, new CustomBlockInfo(items.get(id)));
            }
    }

    /**
     * The custom item with this namespaced id, or null.
     */
    public ItemStackNbtUtils byName(String namespacedId) {
        return items.get(namespacedId);
    }

    /**
     * The custom block with this namespaced id, or null.
     */
    public CustomBlockInfo blockInfoByName(String namespacedId) {
        return blocks.get(namespacedId);
    }

    /**
     * The manager of the custom blocks placed at the location.
     */
    public BlockManager getBlockManager(Location location) {
        return storage;
    }

    /**
     * The custom item the stack is, or null for vanilla items, air and null.
     */
    public ItemStackNbtUtils byItemStack(ItemStack stack) {
        String id = ItemStackNbtUtils.idOf(stack);
        return id == null ? null : items.get(id);
    }
}
