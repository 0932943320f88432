package itemsadder.packet;

/**
 * One effect of consuming an item, as a custom item's definition describes it.
 */
abstract class ItemUseAction {
}
