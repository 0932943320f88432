package itemsadder.packet;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

/**
 * A custom biome: its namespaced key and water colour; everything else is taken from plains.
 */
public class BiomeDefinition {
    private final String namespace;
    private final String name;
    private final int waterColor;

    public BiomeDefinition(String namespace, String name, int waterColor) {
        this.namespace = namespace;
        this.name = name;
        this.waterColor = waterColor;
    }

    /**
     * Reads config.yml's biomes section: namespaced id, then water_color. Null gives none.
     */
    public static List<BiomeDefinition> load(ConfigurationSection biomes) {
        List<BiomeDefinition> definitions = new ArrayList<>();
        if (biomes == null)
            return definitions;
        for (String id : biomes.getKeys(false)) {
            int colon = id.indexOf(':');
            definitions.add(new BiomeDefinition(id.substring(0, colon), id.substring(colon + 1), biomes.getInt(id + ".water_color")));
        }
        return definitions;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public int getWaterColor() {
        return waterColor;
    }
}
