package dev.lone.itemsadder;

import dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins.ProtectionPlugins;

import itemsadder.packet.ItemsAdderMain;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's entry point, named by plugin.yml. The work is done by ItemsAdderMain, which
 * onEnable creates.
 */
public class Main extends JavaPlugin
{
    private static Main instance;

    public static Main getPlugin()
    {
        return instance;
    }

    public static Main getInstance()
    {
        return instance;
    }

    @Override
    public void onLoad()
    {
        instance = this;
        ProtectionPlugins.register();
    }

    @Override
    public void onEnable()
    {
        new ItemsAdderMain(this).enable();
    }

    @Override
    public void onDisable()
    {
        ItemsAdderMain.getInstance().disable();
    }
}
