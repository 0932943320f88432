package itemsadder.packet;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

/**
 * A piece of furniture being placed or already placed: its definition and the item it was placed
 * from. A vehicle is furniture whose definition says so. Once spawned it is linked to its entity.
 */
public class EntityVehicleUtils {
    private static final Map<Entity, EntityVehicleUtils> spawned = Collections.synchronizedMap(new WeakHashMap<>());

    public final Definition definition;
    final ItemStack item;

    public EntityVehicleUtils(Definition definition, ItemStack item) {
        this.definition = definition;
        this.item = item;
    }

    /**
     * Links this furniture to the entity spawned for it.
     */
    public void spawned(Entity entity) {
        spawned.put(entity, this);
    }

    /**
     * The furniture the entity was spawned for, or null.
     */
    public static EntityVehicleUtils byEntity(Entity entity) {
        return spawned.get(entity);
    }

    public static boolean isVehicle(Entity entity) {
        EntityVehicleUtils furniture = byEntity(entity);
        return furniture != null && furniture.definition.vehicle;
    }

    /**
     * The item the vehicle was placed from, or null when the entity is no vehicle.
     */
    public static ItemStack getVehicleItem(Entity entity) {
        return isVehicle(entity) ? byEntity(entity).item : null;
    }

    /**
     * What a kind of furniture is: its namespaced id and whether it is a vehicle.
     */
    public static class Definition {
        public final String namespacedID;
        final boolean vehicle;

        public Definition(String namespacedID, boolean vehicle) {
            this.namespacedID = namespacedID;
            this.vehicle = vehicle;
        }
    }
}
