// Small working replacement for MythicMobs' skill metadata: who casts the skill.
package io.lumine.mythic.api.skills;

public class SkillMetadata {
    private final SkillCaster caster;

    public SkillMetadata(SkillCaster caster) {
        this.caster = caster;
    }

    public SkillCaster getCaster() {
        return caster;
    }
}
