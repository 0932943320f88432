package itemsadder.packet;

/**
 * Debug lines of the packet layer, written when config.yml sets debug.
 */
public final class DebugLogger {
    private DebugLogger() {
    }

    public static void log(String message) {
        PluginLog.debug(message);
    }
}
