package itemsadder.packet;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

/**
 * The plug-in's custom content, loaded from config.yml: custom items by namespaced id.
 */
public class ContentManager
{
    private final Map<String, ItemStackNbtUtils> items = new LinkedHashMap<>();

    ContentManager(ConfigurationSection config)
    {
        ConfigurationSection section = config.getConfigurationSection("items");
        if (section != null)
            for (String id : section.getKeys(false))
                items.put(id, new ItemStackNbtUtils(id, section.getConfigurationSection(id)));
    }

    /**
     * The custom item with this namespaced id, or null.
     */
    public ItemStackNbtUtils byName(String namespacedId)
    {
        return items.get(namespacedId);
    }

    /**
     * The custom item the stack is, or null for vanilla items, air and null.
     */
    public ItemStackNbtUtils byItemStack(ItemStack stack)
    {
        String id = ItemStackNbtUtils.idOf(stack);
        return id == null ? null : items.get(id);
    }
}
