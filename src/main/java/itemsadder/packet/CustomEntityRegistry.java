package itemsadder.packet;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.api.Events.CustomEntityDeathEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.Nullable;

/**
 * The custom entities config.yml defines under "entities" (namespaced id: type, bones with their
 * x, y, z offsets from the entity's position) and the ones spawned in the worlds, which keep their
 * id in their persistent data. When a spawned one dies, CustomEntityDeathEvent is fired.
 */
public class CustomEntityRegistry implements Listener {
    private static CustomEntityRegistry instance;

    private final ConfigurationSection definitions;
    private final Map<UUID, CustomEntity> spawned = new HashMap<>();
    private final NamespacedKey idKey = new NamespacedKey(Main.getInstance(), "custom_entity");

    CustomEntityRegistry(@Nullable ConfigurationSection definitions) {
        instance = this;
        this.definitions = definitions;
    }

    public static CustomEntityRegistry getInstance() {
        return instance;
    }

    /**
     * Spawns the custom entity with this namespaced id at the location; null for an unknown id. The
     * id is kept in the entity's persistent data, so the entity stays custom after a reload.
     */
    @Nullable
    public CustomEntity spawn(String namespacedID, Location location) {
        ConfigurationSection definition = definition(namespacedID);
        if (definition == null)
            return null;
        LivingEntity entity = (LivingEntity) location.getWorld().spawnEntity(location, EntityType.valueOf(definition.getString("type")));
        entity.getPersistentDataContainer().set(idKey, PersistentDataType.STRING, namespacedID);
        return load(namespacedID, entity, definition);
    }

    /**
     * Builds the custom entity the entity is, with its bones from the definition, and records it.
     */
    private CustomEntity load(String namespacedID, LivingEntity entity, ConfigurationSection definition) {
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
     * The custom entity this entity is, or null when it is not one. One spawned before a reload is
     * found by the id in its persistent data.
     */
    @Nullable
    public CustomEntity getCustomEntity(Entity entity) {
        CustomEntity customEntity = spawned.get(entity.getUniqueId());
        if (customEntity != null)
            return customEntity;
        String namespacedID = entity.getPersistentDataContainer().get(idKey, PersistentDataType.STRING);
        ConfigurationSection definition = namespacedID == null ? null : definition(namespacedID);
        return definition == null ? null : load(namespacedID, (LivingEntity) entity, definition);
    }

    @Nullable
    private ConfigurationSection definition(String namespacedID) {
        return definitions == null ? null : definitions.getConfigurationSection(namespacedID);
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        CustomEntity customEntity = getCustomEntity(event.getEntity());
        spawned.remove(event.getEntity().getUniqueId());
        if (customEntity != null)
            Bukkit.getPluginManager().callEvent(new CustomEntityDeathEvent(event.getEntity(), customEntity));
    }
}
