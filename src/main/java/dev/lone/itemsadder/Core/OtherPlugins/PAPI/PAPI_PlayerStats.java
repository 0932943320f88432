/*
 * A PlaceholderAPI expansion under "iaplayerstat" that returns a player's stat as text. The part
 * after the prefix names the stat, which is read from the plugin's player stats store with 0.0
 * passed as the default.
 */
package dev.lone.itemsadder.Core.OtherPlugins.PAPI;

import itemsadder.packet.ItemsAdderMain;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

public class PAPI_PlayerStats extends PlaceholderExpansion
{

    public String getIdentifier() {
        return "iaplayerstat";
    }

    public String getAuthor()
    {
        return "SampleAuthor";
    }

    public String getVersion()
    {
        return "1.0.1";
    }

    public boolean persist()
    {
        return true;
    }

    public boolean canRegister() {
        return true;
    }

    public String getRequiredPlugin()
    {
        return null;
    }

    public String onPlaceholderRequest(Player player, String identifier) {
        // Float.toString always yields a decimal form, for example "12.5" or "0.0".
        return Float.toString(ItemsAdderMain.getInstance().playerStats.getStat(player, identifier, 0.0F));
    }

}
