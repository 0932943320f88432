// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.util;

import java.util.logging.Logger;

/** Where problems found while loading are reported. */
public interface ProblemReporter {
    /** Collects problems and logs them. */
    class j implements ProblemReporter {
        final Logger logger;

        public j(Logger logger) {
            this.logger = logger;
        }
    }
}
