package itemsadder.packet;

/**
 * Removes every effect.
 */
class ClearEffectsAction extends ItemUseAction {
}
