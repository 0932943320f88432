// Small working replacement for MythicMobs' location targeter: gives the locations a skill targets.
package io.lumine.mythic.api.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.SkillMetadata;

import java.util.Collection;

public interface ILocationTargeter extends ISkillTargeter {
    Collection<AbstractLocation> getLocations(SkillMetadata data);
}
