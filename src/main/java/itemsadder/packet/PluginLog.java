/*
 * Each call sends the message at the matching level (info, warning or severe, optionally with a
 * throwable) to the plug-in's logger, or to a logger named after this class when there is no
 * plug-in instance.
 */
package itemsadder.packet;

import dev.lone.itemsadder.Main;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The plug-in's log, written through the plug-in's logger. Debug lines appear only when
 * config.yml sets debug.
 */
public final class PluginLog {
    private PluginLog() {
    }

    private static Logger logger() {
        Main main = Main.getInstance();
        // The instance is looked up on every call rather than cached, so messages logged while it
        // is null go to the fallback logger and later ones reach the plug-in's logger.
        return main != null ? main.getLogger() : Logger.getLogger(PluginLog.class.getName());
    }

    public static void info(String message) {
        logger().info(message);
    }

    public static void warn(String message) {
        logger().warning(message);
    }

    public static void warn(String message, Throwable error) {
        logger().log(Level.WARNING, message, error);
    }

    public static void error(String message) {
        logger().severe(message);
    }

    public static void error(String message, Throwable error) {
        logger().log(Level.SEVERE, message, error);
    }

    public static void debug(String message) {
        Main main = Main.getInstance();
        // With no instance there is no config to read, so debug lines are dropped. Otherwise they
        // are written at info level with a [debug] prefix.
        if (main != null && main.getConfig().getBoolean("debug"))
            logger().info("[debug] " + message);
    }
}
