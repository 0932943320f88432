package dev.lone.itemsadder.api.FontImages;

import itemsadder.packet.FontImage;
import itemsadder.packet.FontImageReplacer;
import itemsadder.packet.ItemsAdderMain;
import itemsadder.packet.PixelOffsets;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.ChatColor;
import org.bukkit.permissions.Permissible;
import org.jetbrains.annotations.NotNull;

/**
 * This class allows you to wrap an ItemsAdder FontImage, to retrieve various information about it.
 * You can get informations about it's config, get the unicode, change the unicode offset to use it in your plugin.
 */
public class FontImageWrapper
{
    private final FontImage internal;
    private TextColor color;
    private int offset;

    /**
     * @param namespacedID FontImage to wrap
     */
    public FontImageWrapper(String namespacedID)
    {
        // Null or empty IDs are rejected before the registry lookup.
        if (namespacedID == null || namespacedID.isEmpty()) throw new IllegalArgumentException("FontImageWrapper: namespacedID cannot be null or empty");
        internal = ItemsAdderMain.getInstance().registry.fontImages.get(namespacedID);
        // An unknown ID throws too, so a constructed wrapper always wraps a registered FontImage.
        if (internal == null) throw new IllegalArgumentException("FontImageWrapper: FontImage with namespacedID '" + namespacedID + "' does not exist");
        // Defaults: white color and no pixel offset.
        color = TextColor.fromHexString("#FFFFFF");
        offset = 0;
    }

    /**
     * Returns a new FontImageWrapper instance with specified namespacedID, or null if it does not exist.
     * Useful to make sure every instance of FontImageWrapper you work with wraps a valid FontImage.
     *
     * @param namespacedID FontImage to wrap
     */
    public static FontImageWrapper instance(String namespacedID)
    {
        // Only IllegalArgumentException maps to null, which covers null, empty and unknown IDs.
        // Any other exception still propagates.
        try {
            return new FontImageWrapper(namespacedID);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Get list of FontImages (namespaced_id) loaded in ItemsAdder
     *
     * @return Set of namespaced ids (String)
     */
    @SuppressWarnings("unchecked")
    public static Set<String> getNamespacedIdsInRegistry()
    {
        // Hands back the registry's own key set, with no copy made here.
        return ItemsAdderMain.getInstance().registry.fontImages.keySet();
    }

    /**
     * Get Map of FontImages (namespaced_id -> new_unicode) loaded in ItemsAdder
     *
     * @return HashMap of namespaced ids -> new_unicode (String, String)
     */
    @SuppressWarnings("unchecked")
    public static Map<String, String> getNamespacedIdsAndValueInRegistry()
    {
        // Collectors.toMap builds a new map. A null value from serialize(false) makes it throw
        // NullPointerException.
        return ItemsAdderMain.getInstance()
                .registry.fontImages.entrySet().stream()
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        entry -> entry.getValue().serialize(false)
                ));
    }

    /**
     * Replace FontImages placeholders in a String.
     */
    public static String replaceFontImages(String text)
    {
        return FontImageReplacer.replaceFontImages(text);
    }

    /**
     * Replace FontImages placeholders in a Component.
     */
    public static @NotNull Component replaceFontImages(Component message)
    {
        return FontImageReplacer.replaceFontImages(message);
    }

    /**
     * Replace FontImages placeholders in a String.
     */
    public static String replaceFontImages(Permissible permissible, String text)
    {
        return FontImageReplacer.replaceFontImages(permissible, text);
    }

    /**
     * Replace FontImages placeholders in a Component.
     */
    public static @NotNull Component replaceFontImages(Permissible permissible, Component message)
    {
        return FontImageReplacer.replaceFontImages(permissible, message);
    }

    /**
     * Offsets the Strings.
     */
    public static String applyPixelsOffsetToString(String unicode, int pixels)
    {
        return PixelOffsets.applyOffset(unicode, pixels);
    }

    /**
     * You don't need to use this method. This class is an encapsulation of the itemsadder internal class
     * This method will return the ItemsAdder internal FontImage, it's not recommended to use it.
     */
    public FontImage getInternal()
    {
        return internal;
    }

    /**
     * Get FontImage namespaced ID
     */
    public String getNamespacedID()
    {
        return internal.getNamespacedID();
    }

    /**
     * Is this FontImage existing in ItemsAdder FontImagesRegistry
     */
    public boolean exists()
    {
        // The constructor throws when the lookup fails, so on any constructed instance this is
        // true.
        return internal != null;
    }

    /**
     * Get FontImage unicode and apply the set whitespace offset
     */
    public String getString()
    {
        // The offset comes from setOffset or applyPixelsOffset, and is 0 when neither has run.
        return PixelOffsets.applyOffset(internal.getRawUnicode(), offset);
    }

    /**
     * Get FontImage width
     */
    public int getWidth()
    {
        return internal.getWidth();
    }

    /**
     * Get FontImage height
     */
    public int getHeight()
    {
        return internal.getHeight();
    }

    /**
     * Get FontImage unicode and apply the whitespace offset
     */
    @Deprecated
    public String applyPixelsOffset(int pixels)
    {
        // Side effect: the offset is stored, so later getString and internalGetUnicode calls use
        // it too.
        this.offset = pixels;
        return PixelOffsets.applyOffset(internal.getRawUnicode(), pixels);
    }

    public TextColor getColor()
    {
        return color;
    }

    public FontImageWrapper setColor(TextColor color)
    {
        // Null is stored as is, unlike the ChatColor overload, which maps null to white.
        this.color =  color;
        return this;
    }

    @SuppressWarnings("deprecation")
    public FontImageWrapper setColor(ChatColor color)
    {
        // Null resets to white. Formatting codes such as BOLD or RESET match no branch and leave
        // the current color unchanged.
        if (color == null) this.color = TextColor.fromHexString("#FFFFFF");
        else if (color == ChatColor.BLACK) this.color = TextColor.fromHexString("#000000");
        else if (color == ChatColor.DARK_BLUE) this.color = TextColor.fromHexString("#0000AA");
        else if (color == ChatColor.DARK_GREEN) this.color = TextColor.fromHexString("#00AA00");
        else if (color == ChatColor.DARK_AQUA) this.color = TextColor.fromHexString("#00AAAA");
        else if (color == ChatColor.DARK_RED) this.color = TextColor.fromHexString("#AA0000");
        else if (color == ChatColor.DARK_PURPLE) this.color = TextColor.fromHexString("#AA00AA");
        else if (color == ChatColor.GOLD) this.color = TextColor.fromHexString("#FFAA00");
        else if (color == ChatColor.GRAY) this.color = TextColor.fromHexString("#AAAAAA");
        else if (color == ChatColor.DARK_GRAY) this.color = TextColor.fromHexString("#555555");
        else if (color == ChatColor.BLUE) this.color = TextColor.fromHexString("#5555FF");
        else if (color == ChatColor.GREEN) this.color = TextColor.fromHexString("#55FF55");
        else if (color == ChatColor.AQUA) this.color = TextColor.fromHexString("#55FFFF");
        else if (color == ChatColor.RED) this.color = TextColor.fromHexString("#FF5555");
        else if (color == ChatColor.LIGHT_PURPLE) this.color = TextColor.fromHexString("#FF55FF");
        else if (color == ChatColor.YELLOW) this.color = TextColor.fromHexString("#FFFF55");
        else if (color == ChatColor.WHITE) this.color = TextColor.fromHexString("#FFFFFF");
        return this;
    }

    /**
     * Used by getString and internalGetUnicode. It does not change the wrapped FontImage.
     */
    public FontImageWrapper setOffset(int offset)
    {
        this.offset = offset;
        return this;
    }

    public int getOffset()
    {
        return offset;
    }

    /**
     * You do not need to use this method.
     * It will return the FontImage's unicode with the set whitespace offset
     */
    public String internalGetUnicode()
    {
        // Gives the same result as getString.
        return PixelOffsets.applyOffset(this.internal.getRawUnicode(), this.offset);
    }
}
