/*
 * Checks FontImageWrapper against the images configured for the host. It covers lookups by id with
 * size, glyph and pixel offsets, and placeholder replacement in strings and components, with and
 * without a permission check. It also covers colours set from ChatColor, and checks that
 * PlaceholderAPI answers nothing for the image placeholder.
 */
package dev.lone.itemsadder.api.FontImages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import itemsadder.packet.PluginHost;

import java.util.Map;
import java.util.Set;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.ChatColor;
import org.junit.jupiter.api.Test;

class FontImageWrapperTest
{
    static final PluginHost host = new PluginHost();

    @Test
    void wrapsTheConfiguredImages()
    {
        FontImageWrapper heart = FontImageWrapper.instance("ui:heart");
        assertEquals("ui:heart", heart.getNamespacedID());
        assertEquals(9, heart.getWidth());
        assertEquals(9, heart.getHeight());
        assertEquals("\uE001", heart.getString());
        // setOffset returns the wrapper, and the shift appears as offset characters placed before
        // the glyph.
        assertEquals("\uF822\uF821\uE001", heart.setOffset(3).getString());
        assertEquals("\uF808\uF802x", FontImageWrapper.applyPixelsOffsetToString("x", -130));

        // An unknown id, the empty string and null all give null rather than throwing.
        for (String unknown : new String[] {"ui:nope", "", null})
            assertNull(FontImageWrapper.instance(unknown));

        assertEquals(Set.of("ui:heart", "ui:heart_empty"), FontImageWrapper.getNamespacedIdsInRegistry());
        assertEquals(Map.of("ui:heart", "\uE001", "ui:heart_empty", "\uE002"), FontImageWrapper.getNamespacedIdsAndValueInRegistry());
    }

    @Test
    void replacesPlaceholdersTheReaderMayUse()
    {
        String text = "<:ui:heart:|:ui:heart_empty:>";
        // Without a player, every known :namespace:id: token becomes §f, the white colour code,
        // followed by its glyph.
        assertEquals("<\u00a7f\uE001|\u00a7f\uE002>", FontImageWrapper.replaceFontImages(text));
        // With a player, a token is replaced only when permitted. The host player lacks
        // ui.heart_empty, so that token stays literal until the attachment grants it.
        assertEquals("<\u00a7f\uE001|:ui:heart_empty:>", FontImageWrapper.replaceFontImages(host.player, text));
        host.player.addAttachment(host.plugin, "ui.heart_empty", true);
        assertEquals("<\u00a7f\uE001|\u00a7f\uE002>", FontImageWrapper.replaceFontImages(host.player, text));
        host.player.addAttachment(host.plugin, "ui.heart_empty", false);

        Component message = Component.text(text);
        assertEquals("<<white>\uE001</white>|<white>\uE002</white>>", miniMessage(FontImageWrapper.replaceFontImages(message)));
        assertEquals("<<white>\uE001</white>|:ui:heart_empty:>", miniMessage(FontImageWrapper.replaceFontImages(host.player, message)));
    }

    String miniMessage(Component component)
    {
        // MiniMessage escapes a literal < as \< when serializing; undoing that keeps the expected
        // strings readable.
        return MiniMessage.miniMessage().serialize(component).replace("\\<", "<");
    }

    @Test
    void colourFromChatColorsOnlyForColours()
    {
        FontImageWrapper heart = new FontImageWrapper("ui:heart");
        assertEquals(TextColor.fromHexString("#FFFFFF"), heart.getColor());
        assertEquals(TextColor.fromHexString("#FF5555"), heart.setColor(ChatColor.RED).getColor());
        // BOLD is a format, not a colour, so the red set before is kept; null goes back to white.
        assertEquals(TextColor.fromHexString("#FF5555"), heart.setColor(ChatColor.BOLD).getColor());
        assertEquals(TextColor.fromHexString("#FFFFFF"), heart.setColor((ChatColor) null).getColor());
    }

    @Test
    void withoutPlaceholderApiNoExpansionAnswers()
    {
        assertEquals("%img_ui:heart%", PlaceholderAPI.setPlaceholders(host.player, "%img_ui:heart%"));
    }
}
