// Small working replacement for MythicMobs' entity wrapper; as a caster it is its own entity.
package io.lumine.mythic.api.adapters;

import io.lumine.mythic.api.skills.SkillCaster;

import org.bukkit.entity.Entity;

public class AbstractEntity implements SkillCaster {
    private final Entity entity;

    public AbstractEntity(Entity entity) {
        this.entity = entity;
    }

    public Entity getBukkitEntity() {
        return entity;
    }

    @Override
    public AbstractEntity getEntity() {
        return this;
    }
}
