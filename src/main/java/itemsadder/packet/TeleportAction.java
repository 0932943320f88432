package itemsadder.packet;

/**
 * Teleports the consumer to a random place within the diameter.
 */
class TeleportAction extends ItemUseAction {
    final float diameter;

    public TeleportAction(float diameter) {
        this.diameter = diameter;
    }
}
