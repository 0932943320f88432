package itemsadder.packet;

import java.util.Map;

import org.bukkit.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

/**
 * A spawned custom entity: its namespaced id, the entity it is and its named bones.
 */
public class CustomEntity {
    private final String namespacedID;
    private final LivingEntity entity;
    private final Map<String, EntityBone> bones;

    CustomEntity(String namespacedID, LivingEntity entity, Map<String, EntityBone> bones) {
        this.namespacedID = namespacedID;
        this.entity = entity;
        this.bones = bones;
    }

    public String getNamespacedID() {
        return namespacedID;
    }

    /**
     * The id without its namespace.
     */
    public String getName() {
        return namespacedID.substring(namespacedID.indexOf(':') + 1);
    }

    public LivingEntity getEntity() {
        return entity;
    }

    @Nullable
    public EntityBone getBone(String name) {
        return bones.get(name);
    }
}
