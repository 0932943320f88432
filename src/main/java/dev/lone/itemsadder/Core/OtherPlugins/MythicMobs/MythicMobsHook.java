package dev.lone.itemsadder.Core.OtherPlugins.MythicMobs;

import dev.lone.itemsadder.Core.OtherPlugins.MythicMobs.targeters.BoneTargeter;

import io.lumine.mythic.bukkit.events.MythicTargeterLoadEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Registers the plug-in's MythicMobs targeters when MythicMobs loads them: "bone" is BoneTargeter.
 */
public class MythicMobsHook implements Listener
{
    @EventHandler
    public void onTargeterLoad(MythicTargeterLoadEvent event)
    {
        if (event.getTargeterName().equalsIgnoreCase("bone"))
            event.register(new BoneTargeter(event.getConfig()));
    }
}
