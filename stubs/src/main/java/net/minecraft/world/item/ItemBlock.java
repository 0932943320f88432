// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.world.EnumInteractionResult;
import net.minecraft.world.item.context.BlockActionContext;
import net.minecraft.world.item.context.ItemActionContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.IBlockData;

/** An item that places its block. */
public class ItemBlock extends Item {
    private final Block block;

    public ItemBlock(Block block) {
        super(MinecraftKey.a(block.key), new DataComponentMap());
        this.block = block;
    }

    /** The block. */
    public Block c() {
        return block;
    }

    /** Places the block's placement state next to the clicked block. */
    @Override
    public EnumInteractionResult a(ItemActionContext context) {
        BlockActionContext place = new BlockActionContext(context);
        IBlockData state = block.a(place);
        if (state == null)
            return new EnumInteractionResult.c();
        place.q().a(place.a(), state, 11, 512);
        return new EnumInteractionResult.d(null);
    }
}
