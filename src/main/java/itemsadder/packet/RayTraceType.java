package itemsadder.packet;

/**
 * What a ray trace stopped at.
 */
public enum RayTraceType {
    NONE,
    BLOCK,
    ENTITY
}
