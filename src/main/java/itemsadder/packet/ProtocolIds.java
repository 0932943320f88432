package itemsadder.packet;

/**
 * Ids of the v1_21_R5 play packets the plug-in serializes itself.
 */
final class ProtocolIds {
    /**
     * Teleport entity: entity id, position, movement and rotation, relative flags, on ground.
     */
    public static final int TELEPORT_ID = 0x76;
    /**
     * Set entity data: entity id, then the data values ended by 255.
     */
    public static final int ENTITY_METADATA_ID = 0x5C;

    private ProtocolIds() {
    }
}
