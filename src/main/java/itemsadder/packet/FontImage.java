package itemsadder.packet;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;

/**
 * An image drawn by a character of the resource pack's font, as config.yml defines it under
 * font_images: its character, its size in pixels and, optionally, the permission needed to use it
 * in text.
 */
public class FontImage {
    private final String namespacedID;
    private final String unicode;
    private final int width;
    private final int height;
    final String permission;

    FontImage(String namespacedID, ConfigurationSection definition) {
        this.namespacedID = namespacedID;
        this.unicode = definition.getString("char");
        this.width = definition.getInt("width");
        this.height = definition.getInt("height");
        this.permission = definition.getString("permission");
    }

    public String getNamespacedID() {
        return namespacedID;
    }

    public String getRawUnicode() {
        return unicode;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The character, or with escaped true its \\uXXXX form as config.yml writes it.
     */
    public String serialize(boolean escaped) {
        if (!escaped)
            return unicode;
        StringBuilder out = new StringBuilder();
        unicode.chars().forEach(c -> out.append(String.format("\\u%04X", c)));
        return out.toString();
    }

    /**
     * The text that shows the image; with white true it is preceded by the white colour code, so
     * the colour of the text before it does not tint it.
     */
    public String getString(boolean white) {
        return white ? ChatColor.WHITE + unicode : unicode;
    }
}
