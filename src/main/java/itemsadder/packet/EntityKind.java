package itemsadder.packet;

/**
 * The mob category of an entity type.
 */
public enum EntityKind {
    MONSTER,
    CREATURE,
    AMBIENT,
    AXOLOTLS,
    UNDERGROUND_WATER_CREATURE,
    WATER_CREATURE,
    WATER_AMBIENT,
    MISC
}
