// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;

/** A block placed from an item: it goes next to the clicked block, across the clicked face. */
public class BlockActionContext extends ItemActionContext {
    public BlockActionContext(ItemActionContext context) {
        super(context);
    }

    /** Where the block goes. */
    @Override
    public BlockPosition a() {
        BlockPosition clicked = super.a();
        int[] step = switch (k()) {
            case a -> new int[] {0, -1, 0};
            case b -> new int[] {0, 1, 0};
            case c -> new int[] {0, 0, -1};
            case d -> new int[] {0, 0, 1};
            case e -> new int[] {-1, 0, 0};
            case f -> new int[] {1, 0, 0};
        };
        return new BlockPosition(clicked.u() + step[0], clicked.v() + step[1], clicked.w() + step[2]);
    }
}
