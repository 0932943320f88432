package itemsadder.packet;

/**
 * Font-image lookups for placeholders.
 */
public class FontImagesManager {
    private static final String OFFSET_PREFIX = "offset_";

    private final ContentRegistry registry;

    FontImagesManager(ContentRegistry registry) {
        this.registry = registry;
    }

    public FontImage getFontImage(String namespacedID) {
        return registry.fontImages.get(namespacedID);
    }

    /**
     * For "offset_<n>": spacing worth n pixels; null when n is not a whole number.
     */
    public String applyOffset(String argument) {
        try {
            return PixelOffsets.applyOffset("", Integer.parseInt(argument.substring(OFFSET_PREFIX.length())));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
