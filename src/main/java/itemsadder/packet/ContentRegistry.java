/*
 * Builds a FontImage from each child section of the given font_images section, keyed by its id in
 * the order getKeys gives; a null section leaves the map empty.
 */
package itemsadder.packet;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/**
 * The content config.yml defines, by namespaced id.
 */
public class ContentRegistry {
    public final Map<String, FontImage> fontImages = new LinkedHashMap<>();

    ContentRegistry(ConfigurationSection fontImagesSection) {
        if (fontImagesSection != null)
            for (String id : fontImagesSection.getKeys(false))
                fontImages.put(id, new FontImage(id, fontImagesSection.getConfigurationSection(id)));
    }
}
