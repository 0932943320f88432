/*
 * Checks the HUD wrappers. Holders exist for joined players and vanish on quit. A quantity HUD's
 * value is clamped to its maximum and frozen for players with the bypass permission. The action
 * bar text sent by ticks or by sendUpdate shows the value and the recalculated offsets.
 */
package dev.lone.itemsadder.api.FontImages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import itemsadder.packet.PluginHost;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;

import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class PlayerHudsTest
{
    static final PluginHost host = new PluginHost();

    @Test
    void onlinePlayersHaveHudsAndQuitDropsThem()
    {
        assertTrue(new PlayerHudsHolderWrapper(host.player).exists());
        CraftPlayer alex = host.server.addPlayer("Alex", host.world);
        assertTrue(new PlayerHudsHolderWrapper(alex).exists());
        // Removing Alex is the quit; a new wrapper built afterwards finds no holder.
        host.server.removePlayer(alex);
        assertFalse(new PlayerHudsHolderWrapper(alex).exists());
    }

    @Test
    void quantityValueChangesWithinItsMaxUnlessTheApiIsBypassed()
    {
        CraftPlayer alex = host.server.addPlayer("Alex", host.world);
        alex.setOp(true);
        PlayerQuantityHudWrapper hearts = new PlayerQuantityHudWrapper(new PlayerHudsHolderWrapper(alex), "ui:hearts");
        assertEquals(3, hearts.getFloatValue());
        hearts.setFloatValue(4.5F);
        assertEquals(4.5F, hearts.getFloatValue());
        // The hearts HUD starts at 3 and its maximum is 5, so 4.5 is kept as is while 9 is stored
        // as 5.
        hearts.setFloatValue(9);
        assertEquals(5, hearts.getFloatValue());

        List<LogRecord> warnings = new ArrayList<>();
        // Only WARNING records from the plug-in's logger are collected, to count the bypass
        // notices.
        host.plugin.getLogger().addHandler(new Handler()
        {
            public void publish(LogRecord record)
            {
                if (record.getLevel() == Level.WARNING)
                    warnings.add(record);
            }

            public void flush()
            {
            }

            public void close()
            {
            }
        });
        alex.addAttachment(host.plugin, "customcontent.hud.ui:hearts.bypass.api", true);
        hearts.setFloatValue(1);
        hearts.setFloatValue(2);
        // With the bypass node, both sets are ignored and the value stays 5, yet only one warning
        // is logged for the two attempts.
        assertEquals(5, hearts.getFloatValue());
        assertEquals(1, warnings.size());
        assertTrue(warnings.get(0).getMessage().startsWith("Player Alex has HUDs API bypass permission"));
    }

    /**
     * Returns the action bar texts in the order the player's packets were recorded.
     */
    static List<String> actionBars(CraftPlayer player)
    {
        return player.getHandle().g.sent.stream().filter(ClientboundSetActionBarTextPacket.class::isInstance)
                .map(packet -> ((ClientboundSetActionBarTextPacket) packet).text().getString()).toList();
    }

    String actionBar()
    {
        List<String> bars = actionBars(host.player);
        return bars.get(bars.size() - 1);
    }

    @Test
    void ticksRedrawTheHudLineWithTheValueSetSince()
    {
        CraftPlayer bea = host.server.addPlayer("Bea", host.world);
        host.server.tick(100);
        // 100 ticks gave 5 action bars, one redraw every 20 ticks; the last one shows the default
        // of 3 full and 2 empty hearts.
        assertEquals(5, actionBars(bea).size());
        assertEquals("\uF806\uF805\uF802\uE001\uE001\uE001\uE002\uE002\uF823\uF822\uF821", actionBars(bea).get(4));

        new PlayerQuantityHudWrapper(new PlayerHudsHolderWrapper(bea), "ui:hearts").setFloatValue(2);
        host.server.tick(20);
        // The value set to 2 shows in the next redraw 20 ticks later, as 2 full and 3 empty
        // hearts.
        assertEquals("\uF806\uF805\uF802\uE001\uE001\uE002\uE002\uE002\uF823\uF822\uF821", actionBars(bea).get(5));
    }

    @Test
    void updateDrawsTheHudsFromTheBarCentreWithTheRecalculatedWidth()
    {
        PlayerHudsHolderWrapper holder = new PlayerHudsHolderWrapper(host.player);
        holder.sendUpdate();
        // 50 px back, 3 full and 2 empty hearts (27 + 16 px), then 7 px forward to the centre
        assertEquals("\uF806\uF805\uF802\uE001\uE001\uE001\uE002\uE002\uF823\uF822\uF821", actionBar());

        new PlayerQuantityHudWrapper(holder, "ui:hearts").setFloatValue(5);
        holder.sendUpdate();
        // Five full hearts are drawn, but the trailing offset still fits the old 43 px row.
        assertEquals("\uF806\uF805\uF802\uE001\uE001\uE001\uE001\uE001\uF823\uF822\uF821", actionBar());
        holder.recalculateOffsets();
        holder.sendUpdate();
        // After recalculateOffsets the row is 5 × 9 = 45 px wide, so the trailing forward offset
        // is rebuilt and loses one character.
        assertEquals("\uF806\uF805\uF802\uE001\uE001\uE001\uE001\uE001\uF823\uF821", actionBar());
    }
}
