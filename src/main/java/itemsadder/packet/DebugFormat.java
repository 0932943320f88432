package itemsadder.packet;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Formats for debug lines.
 */
final class DebugFormat {
    private DebugFormat() {
    }

    /**
     * The calling thread's stack: count frames after the first skip, one per line.
     */
    public static String format(int skip, int count) {
        return Arrays.stream(Thread.currentThread().getStackTrace()).skip(skip).limit(count)
                .map(frame -> "  at " + frame).collect(Collectors.joining("\n"));
    }
}
