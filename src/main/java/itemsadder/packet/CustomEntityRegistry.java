package itemsadder.packet;

import dev.lone.itemsadder.api.Events.CustomEntityDeathEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.jetbrains.annotations.Nullable;

/**
 * The custom entities config.yml defines under "entities" (namespaced id: type, bones with their
 * x, y, z offsets from the entity's position) and the ones spawned in the worlds. When a spawned
 * one dies, CustomEntityDeathEvent is fired.
 */
public class CustomEntityRegistry implements Listener {
    private static CustomEntityRegistry instance;

    private final ConfigurationSection definitions;
    private final Map<UUID, CustomEntity> spawned = new HashMap<>();

    CustomEntityRegistry(@Nullable ConfigurationSection definitions) {
        instance = this;
        this.definitions = definitions;
    }

    public static CustomEntityRegistry getInstance() {
        return instance;
    }

    /**
     * Spawns the custom entity with this namespaced id at the location; null for an unknown id.
     */
    @Nullable
    public CustomEntity spawn(String namespacedID, Location location) {
        ConfigurationSection definition = definitions == null ? null : definitions.getConfigurationSection(namespacedID);
        if (definition == null)
            return null;
        LivingEntity entity = (LivingEntity) location.getWorld().spawnEntity(location, EntityType.valueOf(definition.getString("type")));
        Map<String, EntityBone> bones = new HashMap<>();
        ConfigurationSection bonesSection = definition.getConfigurationSection("bones");
        if (bonesSection != null) {
            for (String name : bonesSection.getKeys(false)) {
                double[] offset = bonesSection.getStringList(name).stream().mapToDouble(Double::parseDouble).toArray();
                bones.put(name, new EntityBone(entity, offset[0], offset[1], offset[2]));
            }
        }
        CustomEntity customEntity = new CustomEntity(namespacedID, entity, bones);
        spawned.put(entity.getUniqueId(), customEntity);
        return customEntity;
    }

    /**
     * The custom entity this entity is, or null when it is not one.
     */
    @Nullable
    public CustomEntity getCustomEntity(Entity entity) {
        return spawned.get(entity.getUniqueId());
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        CustomEntity customEntity = spawned.remove(event.getEntity().getUniqueId());
        if (customEntity != null)
            Bukkit.getPluginManager().callEvent(new CustomEntityDeathEvent(event.getEntity(), customEntity));
    }
}
