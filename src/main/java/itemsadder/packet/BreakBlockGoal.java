/*
 * Pathfinder goal for a Bukkit Mob that, after a countdown, changes the block at the position from
 * handle.dv() when a caller predicate accepts it, or otherwise the block just below that position
 * if it matches Blocks.i. canUse() gates entry on a world check, a call that must return 0, and
 * the filter. start() arms breakTimer. Each a() tick lowers the timer and acts once at the a(4)
 * mark, and each change is done only after a Bukkit change-block event call returns true.
 */
package itemsadder.packet;

import java.util.function.Predicate;

import net.minecraft.core.BlockPosition;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.ai.goal.PathfinderGoal;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.World;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.IBlockData;

import org.bukkit.craftbukkit.v1_21_R3.entity.CraftMob;
import org.bukkit.craftbukkit.v1_21_R3.event.CraftEventFactory;
import org.bukkit.entity.Mob;

class BreakBlockGoal extends PathfinderGoal {
    private static final int BREAK_TIME = 40;
    /**
     * Adapts the raw predicate to NMS block data; it is built once in the constructor and shared
     * by canUse() and the tick.
     */
    private Predicate<IBlockData> blockFilter;
    final Predicate predicate;

    final Mob bukkitMob;
    private final EntityInsentient handle;
    private final World level;
    /**
     * Countdown set by start(), lowered in a() and cleared by stop(); c() reports true while it is
     * above 0.
     */
    private int breakTimer;

    BreakBlockGoal(Mob mob, Predicate predicate) {
        this.bukkitMob = mob;
        this.predicate = predicate;

        this.handle = ((CraftMob)bukkitMob).getHandle();
        this.level = handle.dV();
        // Without a predicate no block is ever accepted
        if(predicate == null) {
            blockFilter = (data) -> false;
        } else {
            // Each test converts the block data to Bukkit block data and then to a block state, so
            // the predicate only ever sees Bukkit types.
            blockFilter = (data) -> predicate.test(data.createCraftBlockData().createBlockState());
        }
    }

    public boolean canUse() {
        if (!((WorldServer)this.level).J.a.b(this.handle.dx())) {
            return false;
        }
        // Continues only if the call returns 0; the bound passed is 50 when e_() is true and 1000
        // otherwise.
        if (this.handle.dY().a(this.handle.e_() ? 50 : 1000) != 0) {
            return false;
        }

        BlockPosition pos = handle.dv();
        return blockFilter.test(level.a_(pos));
    }



    public void start() {
        this.breakTimer = this.a(BREAK_TIME);
        this.level.a(this.handle, (byte)10);
        this.handle.P().m();
    }

    public void stop() {
        this.breakTimer = 0;
    }

    @Override
    public boolean c() {
        return this.breakTimer > 0;
    }

    public int getTimer() {
        return breakTimer;
    }

    @Override
    public void a() {
        // Clamped at 0, so ticks that arrive after the countdown has ended never make it negative.
        this.breakTimer = Math.max(0, this.breakTimer - 1);
        // The block is changed once, when the countdown reaches this tick
        if (this.breakTimer == this.a(4)) {
            BlockPosition pos = this.handle.dv();
            IBlockData blockData = level.a_(pos);

            if(blockFilter.test(blockData)) {
                // The block at pos is changed only if the event call returns true; handle.S() runs
                // either way.
                if (CraftEventFactory.callEntityChangeBlockEvent(handle, pos, blockData.y().g(), !a(level).O().b(GameRules.c)))
                    this.level.b(pos, false);
                handle.S();
            } else {
                // Fallback when the filter rejects the block at pos: only the block reached
                // through pos.e() is considered.
                BlockPosition belowPos = pos.e();
                IBlockData belowData = level.a_(belowPos);

                if(belowData.a(Blocks.i)){
                    // If the event call allows it, level.c is called with 2001, the position and
                    // Block.j of Blocks.i's data, then the block is set to Blocks.j's data with
                    // flag 2.
                    if (CraftEventFactory.callEntityChangeBlockEvent(handle, belowPos, Blocks.j.m(), !a(level).O().b(GameRules.c))){
                        this.level.c(2001, belowPos, Block.j(Blocks.i.m()));
                        this.level.a(belowPos, Blocks.j.m(), 2);
                    }
                    handle.S();
                }
            }

        }
    }
}
