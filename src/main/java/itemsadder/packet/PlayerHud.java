package itemsadder.packet;

/**
 * A HUD on a player's action bar, x pixels right of the bar's centre (left when negative).
 */
public abstract class PlayerHud {
    public final String hudId;
    final int x;

    PlayerHud(String hudId, int x) {
        this.hudId = hudId;
        this.x = x;
    }

    /**
     * The characters that draw the HUD.
     */
    abstract String render();

    /**
     * The width in pixels of what render() draws.
     */
    abstract int getWidth();
}
