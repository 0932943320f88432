package itemsadder.packet;

/**
 * Whether the server runs Paper, whose API adds members that Bukkit lacks.
 */
final class PaperSupport {
    static final boolean PAPER_SUPPORTED = ReflectionUtil.classExists("io.papermc.paper.configuration.Configuration");

    private PaperSupport() {
    }
}
