/*
 * Checks ScriptingUtils. Messages reach the player either parsed as MiniMessage or as raw text,
 * and log output reaches the console. Delayed tasks run on server ticks, cast checks types, and
 * typed values round-trip through a persistent data container, with defaults for missing keys.
 */
package dev.lone.itemsadder.api.scriptinginternal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import itemsadder.packet.PluginHost;

import java.util.concurrent.atomic.AtomicInteger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;

import org.bukkit.persistence.PersistentDataContainer;
import org.junit.jupiter.api.Test;

class ScriptingUtilsTest
{
    static final PluginHost host = new PluginHost();

    Component lastMessage()
    {
        var sent = host.player.getHandle().g.sent;
        // Relies on the last recorded packet being the chat packet that msg just sent.
        return ((ClientboundSystemChatPacket) sent.get(sent.size() - 1)).content();
    }

    @Test
    void miniMessageReachesThePlayerParsedAndPlainTextUnchanged()
    {
        // The third argument chooses MiniMessage parsing; false sends the tags as literal text.
        ScriptingUtils.msg(host.player, "<red>Hello</red>", true);
        assertEquals(Component.text("Hello", NamedTextColor.RED), lastMessage());

        ScriptingUtils.msg(host.player, "<red>Hello</red>", false);
        assertEquals(Component.text("<red>Hello</red>"), lastMessage());
    }

    @Test
    void logWritesToTheConsole()
    {
        ScriptingUtils.log("from a script");
        assertTrue(host.server.getConsoleSender().messages.contains("from a script"));
    }

    @Test
    void delayedTaskRunsOnlyAfterItsTicks()
    {
        AtomicInteger runs = new AtomicInteger();
        ScriptingUtils._runDelayed(3, runs::incrementAndGet);
        host.server.tick(2);
        assertEquals(0, runs.get());
        // A delay of 3 runs nothing after 2 ticks and runs exactly once on the third.
        host.server.tick(1);
        assertEquals(1, runs.get());

        ScriptingUtils._runDelayed(0, runs::incrementAndGet);
        // Called from the test's own thread, a zero delay runs at once, without any tick.
        assertEquals(2, runs.get());
    }

    @Test
    void noDelayOffTheServerThreadWaitsForTheNextTick() throws InterruptedException
    {
        AtomicInteger runs = new AtomicInteger();
        Thread other = new Thread(() -> ScriptingUtils._runDelayed(0, runs::incrementAndGet));
        other.start();
        // join makes sure the call has returned before the count is read, so 0 shows the task was
        // only queued; the next tick runs it.
        other.join();
        assertEquals(0, runs.get());
        host.server.tick(1);
        assertEquals(1, runs.get());
    }

    @Test
    void castChecksTheType()
    {
        assertEquals("text", ScriptingUtils.cast(CharSequence.class, "text"));
        assertNull(ScriptingUtils.cast(Integer.class, null));
        // cast accepts a subtype, passes null through, and throws ClassCastException on a
        // mismatch.
        assertThrows(ClassCastException.class, () -> ScriptingUtils.cast(Integer.class, "text"));
    }

    @Test
    void typedDataRoundTripsAndMissingKeyGivesDefault()
    {
        PersistentDataContainer pdc = host.player.getPersistentDataContainer();
        ScriptingUtils.setDataInt(pdc, "scripts", "score", 7);
        ScriptingUtils.setDataBool(pdc, "scripts", "flag", true);
        ScriptingUtils.setDataString(pdc, "scripts", "name", "n");

        assertTrue(ScriptingUtils.hasData(pdc, "scripts", "score"));
        // Values are keyed by namespace and key, here scripts with score, flag and name. Each
        // getter's last argument is returned only when the key is absent, as 1.5 is for missing.
        assertEquals(7, ScriptingUtils.getDataInt(pdc, "scripts", "score", 0));
        assertTrue(ScriptingUtils.getDataBool(pdc, "scripts", "flag", false));
        assertEquals("n", ScriptingUtils.getDataString(pdc, "scripts", "name", "x"));
        assertEquals(1.5, ScriptingUtils.getDataDouble(pdc, "scripts", "missing", 1.5));

        ScriptingUtils.removeData(pdc, "scripts", "score");
        // After removeData the key is gone, so hasData turns false.
        assertFalse(ScriptingUtils.hasData(pdc, "scripts", "score"));
    }
}
