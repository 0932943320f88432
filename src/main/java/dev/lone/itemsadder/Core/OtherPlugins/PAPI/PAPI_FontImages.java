/*
 * A PlaceholderAPI expansion registered under "img" that turns a placeholder name into font image
 * text. Names starting with "offset_" are passed whole to the font image manager's offset
 * handling. Any other name is looked up as a font image, and an unknown name returns the name with
 * "_NOT_FOUND" appended rather than null.
 */
package dev.lone.itemsadder.Core.OtherPlugins.PAPI;

import itemsadder.packet.ItemsAdderMain;
import itemsadder.packet.FontImage;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

public class PAPI_FontImages extends PlaceholderExpansion {

    public boolean canRegister() {
        return true;
    }

    public String getAuthor() {
        return "SampleAuthor";
    }

    public String getIdentifier() {
        return "img";
    }

    public String getRequiredPlugin() {
        return null;
    }

    public String getVersion() {
        return "1.0.1";
    }

    /**
     * Returning true keeps the expansion registered when PlaceholderAPI reloads.
     */
    public boolean persist() {
        return true;
    }

    @Override
    public String onPlaceholderRequest(Player player, String identifier) {
        if (identifier.startsWith("offset_")) {
            return ItemsAdderMain.getInstance().fontImages.applyOffset(identifier);
        }
        FontImage fontImage = ItemsAdderMain.getInstance().fontImages.getFontImage(identifier);
        if (fontImage == null) {
            // For example, a missing image "heart" renders as "heart_NOT_FOUND", so the mistake is
            // visible in the text.
            return identifier + "_NOT_FOUND";
        } else {
            return fontImage.getString(true);
        }
    }
}
