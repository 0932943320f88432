package itemsadder.packet;

/**
 * The steering keys a player holds in a vehicle, in the order the packet gives them.
 */
public record VehicleInput(boolean forward, boolean backward, boolean left, boolean right, boolean jump, boolean shift, boolean sprint) {
}
