package itemsadder.packet;

/**
 * Removes every effect.
 */
public class ClearEffectsAction extends ItemUseAction
{
}
