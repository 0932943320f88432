/*
 * Swaps each registered font image's colon-wrapped namespaced id for the image's text, in plain
 * strings or in Adventure components. Both forms first collect the images the permissible may use
 * from the main instance's registry, then replace placeholders one image at a time, one pass per
 * image. A null permissible skips the permission check, which is how the one-argument overloads
 * behave.
 */
package itemsadder.packet;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.permissions.Permissible;

/**
 * Replaces each ":<namespaced id>:" in text with its font image. With a Permissible, images that
 * need a permission it lacks stay as written.
 */
public final class FontImageReplacer {
    private FontImageReplacer() {
    }

    public static String replaceFontImages(String text) {
        return replaceFontImages(null, text);
    }

    public static Component replaceFontImages(Component message) {
        return replaceFontImages(null, message);
    }

    public static String replaceFontImages(Permissible permissible, String text) {
        // Strings get getString(true); for an image with id "pack:heart", every ":pack:heart:" in
        // the text is replaced.
        for (FontImage image : allowed(permissible))
            text = text.replace(placeholder(image), image.getString(true));
        return text;
    }

    public static Component replaceFontImages(Permissible permissible, Component message) {
        // Components get the raw unicode as explicitly white text, so the glyph does not take the
        // surrounding text's colour.
        for (FontImage image : allowed(permissible))
            message = message.replaceText(config -> config.matchLiteral(placeholder(image))
                    .replacement(Component.text(image.getRawUnicode(), NamedTextColor.WHITE)));
        return message;
    }

    private static String placeholder(FontImage image) {
        return ":" + image.getNamespacedID() + ":";
    }

    private static List<FontImage> allowed(Permissible permissible) {
        // An image passes when no permissible is given, when it needs no permission, or when the
        // permissible holds that permission.
        return ItemsAdderMain.getInstance().registry.fontImages.values().stream()
                .filter(image -> permissible == null || image.permission == null || permissible.hasPermission(image.permission))
                .toList();
    }
}
