// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.resources.MinecraftKey;
import net.minecraft.world.entity.monster.EntityPigZombie;
import net.minecraft.world.entity.monster.EntityShulker;
import net.minecraft.world.entity.projectile.EntityTippedArrow;
import net.minecraft.world.level.World;

/** An entity type: its name, mob category and how the host creates one. */
public class EntityTypes<T extends Entity> {
    /** Every type, in the order they are declared. */
    public static final List<EntityTypes<?>> ALL = new ArrayList<>();

    public static final EntityTypes<EntityTippedArrow> ARROW = new EntityTypes<>("arrow", EnumCreatureType.h, EntityTippedArrow::new);
    public static final EntityTypes<EntityInsentient> BAT = new EntityTypes<>("bat", EnumCreatureType.c, EntityInsentient::new);
    public static final EntityTypes<EntityCreature> COW = new EntityTypes<>("cow", EnumCreatureType.b, EntityCreature::new);
    public static final EntityTypes<EntityCreature> HORSE = new EntityTypes<>("horse", EnumCreatureType.b, EntityCreature::new);
    /** The item display. */
    public static final EntityTypes<Display.ItemDisplay> at = new EntityTypes<>("item_display", EnumCreatureType.h, Display.ItemDisplay::new);
    /**
     * In this stub this type creates a plain entity, unlike the game, whose item type creates a
     * dropped-item entity.
     */
    public static final EntityTypes<Entity> ITEM = new EntityTypes<>("item", EnumCreatureType.h, Entity::new);
    /** The player. */
    public static final EntityTypes<Entity> bU = new EntityTypes<>("player", EnumCreatureType.h, null);
    /** The shulker. */
    public static final EntityTypes<EntityShulker> be = new EntityTypes<>("shulker", EnumCreatureType.a, EntityShulker::new);
    public static final EntityTypes<Entity> ARMOR_STAND = new EntityTypes<>("armor_stand", EnumCreatureType.h, null, new EntitySize(0.5f, 1.975f));
    public static final EntityTypes<Entity> AREA_EFFECT_CLOUD = new EntityTypes<>("area_effect_cloud", EnumCreatureType.h, null, new EntitySize(6.0f, 0.5f));
    public static final EntityTypes<EntityPigZombie> ZOMBIFIED_PIGLIN = new EntityTypes<>("zombified_piglin", EnumCreatureType.a, EntityPigZombie::new);
    public static final EntityTypes<EntityCreature> ZOMBIE = new EntityTypes<>("zombie", EnumCreatureType.a, EntityCreature::new);

    private final String name;
    private final EnumCreatureType category;
    private final BiFunction<EntityTypes<T>, World, T> factory;
    private final EntitySize dimensions;

    private EntityTypes(String name, EnumCreatureType category, BiFunction<EntityTypes<T>, World, T> factory) {
        this(name, category, factory, new EntitySize(0.6f, 1.8f));
    }

    private EntityTypes(String name, EnumCreatureType category, BiFunction<EntityTypes<T>, World, T> factory, EntitySize dimensions) {
        this.name = name;
        this.category = category;
        this.factory = factory;
        this.dimensions = dimensions;
        ALL.add(this);
    }

    /** The dimensions. */
    public EntitySize n() {
        return dimensions;
    }

    public MinecraftKey id() {
        return MinecraftKey.a(name);
    }

    public String getName() {
        return name;
    }

    /** The mob category. */
    public EnumCreatureType f() {
        return category;
    }

    public T create(World level) {
        // A null factory (player, armor stand, area effect cloud) makes this throw
        // NullPointerException in this stub, unlike the game, which gives null for the player type
        // and builds the other two.
        return factory.apply(this, level);
    }
}
