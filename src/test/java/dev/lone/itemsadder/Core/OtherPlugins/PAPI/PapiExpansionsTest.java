/*
 * Parses text for the host's player through PlaceholderAPI and checks the exact output of the img
 * and iaplayerstat placeholders, including what each gives for unknown or malformed input.
 */
package dev.lone.itemsadder.Core.OtherPlugins.PAPI;

import static org.junit.jupiter.api.Assertions.assertEquals;

import itemsadder.packet.PluginHost;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class PapiExpansionsTest
{
    /**
     * The host loads PlaceholderAPI, and every placeholder is parsed for the one player it
     * creates.
     */
    static final PluginHost host = new PluginHost(PluginHost.placeholderApi());

    String parse(String text)
    {
        return PlaceholderAPI.setPlaceholders(host.player, text);
    }

    @Test
    void imgGivesTheImageTheSpacingOrNotFound()
    {
        assertEquals("a \u00a7f\uE001 b", parse("a %img_ui:heart% b"));
        assertEquals("\uF808\uF802", parse("%img_offset_-130%"));
        assertEquals("\uF822\uF821", parse("%img_offset_3%"));
        // An unknown image gives its id with _NOT_FOUND appended, while an offset that is not a
        // number is left as the raw placeholder text.
        assertEquals("ui:nope_NOT_FOUND", parse("%img_ui:nope%"));
        assertEquals("%img_offset_x%", parse("%img_offset_x%"));
    }

    @Test
    void playerStatGivesTheStatItsDefaultOrZero()
    {
        // With nothing stored, mana reads 20.0; once 7.5 is written under the plugin's mana key it
        // reads 7.5, so a stored value wins over the default; an unknown stat gives 0.0. The
        // stored float stays on the shared player afterwards.
        assertEquals("20.0", parse("%iaplayerstat_mana%"));
        host.player.getPersistentDataContainer().set(new NamespacedKey(host.plugin, "mana"), PersistentDataType.FLOAT, 7.5F);
        assertEquals("7.5", parse("%iaplayerstat_mana%"));
        assertEquals("0.0", parse("%iaplayerstat_Unknown Stat%"));
    }
}
