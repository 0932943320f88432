package itemsadder.packet;

import org.bukkit.configuration.ConfigurationSection;

/**
 * A HUD of max icons showing a value: one full icon per whole unit of the value, empty icons for
 * the rest. config.yml gives icon_full and icon_empty (font images), max, the starting value and x.
 */
public class PlayerQuantityHud extends PlayerHud {
    private final FontImage full;
    private final FontImage empty;
    private final int max;
    private float value;

    PlayerQuantityHud(String hudId, ConfigurationSection definition, ContentRegistry registry) {
        super(hudId, definition.getInt("x"));
        this.full = registry.fontImages.get(definition.getString("icon_full"));
        this.empty = registry.fontImages.get(definition.getString("icon_empty"));
        this.max = definition.getInt("max");
        setValue((float) definition.getDouble("value"));
    }

    public float getValue() {
        return value;
    }

    /**
     * Sets the value, kept between 0 and max.
     */
    void setValue(float value) {
        this.value = Math.max(0, Math.min(max, value));
    }

    @Override
    String render() {
        int shown = (int) value;
        return full.getRawUnicode().repeat(shown) + empty.getRawUnicode().repeat(max - shown);
    }

    @Override
    int getWidth() {
        int shown = (int) value;
        return shown * full.getWidth() + (max - shown) * empty.getWidth();
    }
}
