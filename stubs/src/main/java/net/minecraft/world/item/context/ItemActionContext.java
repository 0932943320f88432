// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPosition;
import net.minecraft.core.EnumDirection;
import net.minecraft.world.EnumHand;
import net.minecraft.world.entity.player.EntityHuman;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.World;
import net.minecraft.world.phys.MovingObjectPositionBlock;
import net.minecraft.world.phys.Vec3D;

/** An item used on a block. */
public class ItemActionContext {
    private final World level;
    private final EntityHuman player;
    private final EnumHand hand;
    private final ItemStack stack;
    private final MovingObjectPositionBlock hit;

    public ItemActionContext(World level, EntityHuman player, EnumHand hand, ItemStack stack, MovingObjectPositionBlock hit) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.hit = hit;
    }

    protected ItemActionContext(ItemActionContext context) {
        this(context.level, context.player, context.hand, context.stack, context.hit);
    }

    /** The clicked block. */
    public BlockPosition a() {
        return hit.blockPos();
    }

    /** The clicked face. */
    public EnumDirection k() {
        return hit.direction();
    }

    /** The exact point clicked. */
    public Vec3D l() {
        return hit.location();
    }

    /** The level. */
    public World q() {
        return level;
    }
}
