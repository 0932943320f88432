// Small working replacement for the MythicMobs plug-in: a plug-in named MythicMobs that runs a skill's
// targeter line (@name{key=value;...}): it fires the targeter load event so that plug-ins register
// their targeters, then asks the registered location targeter for its locations.
package io.lumine.mythic.bukkit;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.targeters.ILocationTargeter;
import io.lumine.mythic.bukkit.events.MythicTargeterLoadEvent;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.plugin.java.JavaPlugin;

public class MythicBukkit extends JavaPlugin {
    private static MythicBukkit instance;

    public static MythicBukkit inst() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
    }

    /** The locations the targeter line gives for the caster; none when no plug-in registers a location targeter of that name. */
    public Collection<AbstractLocation> getTargetedLocations(Entity caster, String targeterLine) {
        String line = targeterLine.startsWith("@") ? targeterLine.substring(1) : targeterLine;
        int brace = line.indexOf('{');
        String name = brace < 0 ? line : line.substring(0, brace);
        MythicTargeterLoadEvent event = new MythicTargeterLoadEvent(name, new MythicLineConfig(brace < 0 ? "" : line.substring(brace + 1, line.lastIndexOf('}'))));
        getServer().getPluginManager().callEvent(event);
        if (!(event.getTargeter() instanceof ILocationTargeter targeter))
            return List.of();
        return targeter.getLocations(new SkillMetadata(new AbstractEntity(caster)));
    }
}
