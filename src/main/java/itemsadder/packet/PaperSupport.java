package itemsadder.packet;

/**
 * Whether the server runs Paper, whose API adds members that Bukkit lacks.
 */
final class PaperSupport
{
    static final boolean PAPER_SUPPORTED = hasClass("io.papermc.paper.configuration.Configuration");

    private PaperSupport()
    {
    }

    private static boolean hasClass(String name)
    {
        try
        {
            Class.forName(name);
            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }
}
