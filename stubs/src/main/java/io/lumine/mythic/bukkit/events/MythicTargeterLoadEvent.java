// Small working replacement for MythicMobs' targeter load event: fired for a targeter name that a
// skill uses, so that plug-ins register the targeter for it.
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.targeters.ISkillTargeter;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class MythicTargeterLoadEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final String targeterName;
    private final MythicLineConfig config;
    private ISkillTargeter targeter;

    public MythicTargeterLoadEvent(String targeterName, MythicLineConfig config) {
        this.targeterName = targeterName;
        this.config = config;
    }

    public String getTargeterName() {
        return targeterName;
    }

    public MythicLineConfig getConfig() {
        return config;
    }

    public void register(ISkillTargeter targeter) {
        this.targeter = targeter;
    }

    public ISkillTargeter getTargeter() {
        return targeter;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
