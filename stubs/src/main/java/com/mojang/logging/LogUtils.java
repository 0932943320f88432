// Stand-in for Mojang's logging library (com.mojang.logging), part of the game server host: plain, only the members this project calls.
package com.mojang.logging;

import java.util.logging.Logger;

public final class LogUtils {
    private LogUtils() {
    }

    public static Logger getLogger() {
        return Logger.getLogger("Minecraft");
    }
}
