package itemsadder.packet;

import net.kyori.adventure.audience.Audience;

import org.bukkit.entity.Player;

/**
 * What the running server supports, and reflective access to server internals.
 */
public final class ReflectionUtil
{
    private ReflectionUtil()
    {
    }

    /**
     * True where players are Adventure audiences (Paper), so components are sent as they are.
     */
    public static boolean supportsAdventure()
    {
        return Audience.class.isAssignableFrom(Player.class);
    }
}
