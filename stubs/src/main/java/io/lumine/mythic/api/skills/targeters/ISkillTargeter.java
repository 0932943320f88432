// Small working replacement for MythicMobs' targeter type.
package io.lumine.mythic.api.skills.targeters;

public interface ISkillTargeter {
}
