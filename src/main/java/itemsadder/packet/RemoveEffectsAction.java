/*
 * Carries the potion effect types an item use should remove.
 */
package itemsadder.packet;

import java.util.List;

import org.bukkit.potion.PotionEffectType;

/**
 * Removes the effects of these types.
 */
class RemoveEffectsAction extends ItemUseAction {
    final List<PotionEffectType> effects;

    public RemoveEffectsAction(List<PotionEffectType> effects) {
        this.effects = effects;
    }
}
