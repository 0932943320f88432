// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.AttributeBase;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** The attribute modifiers of an item. */
public record ItemAttributeModifiers(List<c> b) {
    /** One modifier of one attribute. */
    public record c(Holder<AttributeBase> a, AttributeModifier b) {
    }
}
