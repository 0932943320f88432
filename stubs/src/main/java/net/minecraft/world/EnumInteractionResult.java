// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** What an interaction did: c passes it on, d succeeded (with the stack the hand's item became, or null). */
public interface EnumInteractionResult {
    record c() implements EnumInteractionResult {
    }

    record d(ItemStack d) implements EnumInteractionResult {
    }
}
