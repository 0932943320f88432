package itemsadder.packet;

/**
 * Settings read from config.yml at start.
 */
final class Config {
    /**
     * Serialized packets go out through PacketInjector's handler instead of straight at the
     * "encoder" context.
     */
    public static boolean useInjection;

    private Config() {
    }
}
