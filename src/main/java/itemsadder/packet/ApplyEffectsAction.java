package itemsadder.packet;

import java.util.List;

import org.bukkit.potion.PotionEffect;

/**
 * Applies the effects, with the given probability (0 to 1).
 */
class ApplyEffectsAction extends ItemUseAction {
    final List<PotionEffect> effects;
    final float probability;

    public ApplyEffectsAction(List<PotionEffect> effects, float probability) {
        this.effects = effects;
        this.probability = probability;
    }
}
