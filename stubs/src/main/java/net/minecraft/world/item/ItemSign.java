// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class ItemSign extends ItemBlock {
    public ItemSign(Block block) {
        super(block);
    }
}
