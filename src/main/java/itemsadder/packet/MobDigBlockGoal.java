/*
 * Lets a mob dig out the block at its `dx()` position or change the `Blocks.i` block under it into
 * `Blocks.j`, based on a Bukkit block predicate. The constructor unwraps the Bukkit mob into its
 * server-side handle and builds `blockMatcher` once. `canUse` gates on a level check, a random
 * roll and the matcher. `start` arms `digTimer`, and each call to `a()` counts it down. The block
 * changes once, at one fixed count, and only if the Bukkit change-block event allows it.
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

import org.bukkit.craftbukkit.v1_21_R5.entity.CraftMob;
import org.bukkit.craftbukkit.v1_21_R5.event.CraftEventFactory;
import org.bukkit.entity.Mob;

class MobDigBlockGoal extends PathfinderGoal {

    /**
     * Passed through `a(...)` in `start`, so the stored timer is `a(40)`, not 40 itself.
     */
    private static final int DIG_DURATION = 20 * 2;
    private final EntityInsentient nmsMob;
    private final World level;
    private int digTimer;
    final Mob bukkitMob;
    final Predicate blockFilter;

    /**
     * Wraps the raw `blockFilter` so both `canUse` and `a()` test server block states. With a null
     * filter it never matches, so `canUse` always returns false.
     */
    private Predicate blockMatcher;

    MobDigBlockGoal(MobGoalSupport mobGoalSupport, Mob bukkitMob, Predicate blockFilter) {
        this.bukkitMob = bukkitMob;
        this.blockFilter = blockFilter;
        this.nmsMob = ((CraftMob)bukkitMob).getHandle();
        this.level = nmsMob.ai();

        if (blockFilter == null) {
            blockMatcher = (Predicate<IBlockData>) (it) -> false;
        } else {
            // Converts each `IBlockData` to a Bukkit block state before the user predicate sees
            // it.
            blockMatcher = (Predicate<IBlockData>) (it) -> blockFilter.test(it.createCraftBlockData().createBlockState());
        }
    }

    public boolean canUse() {
        if (!((WorldServer)this.level).J.a.b(this.nmsMob.dz())) {
            return false;
        } else {
            // Passes only when the roll returns exactly 0, with bound 50 when `g_()` is true and
            // 1000 otherwise.
            if (this.nmsMob.ec().a(this.nmsMob.g_() ? 50 : 1000) != 0) {
                return false;
            } else {
                BlockPosition blockPos = this.nmsMob.dx();
                IBlockData blockState = this.level.a_(blockPos);
                return blockMatcher.test(blockState);
            }
        }
    }

    public void start() {
        this.digTimer = a(DIG_DURATION);
        this.level.a(this.nmsMob, (byte) 10);
        // `a(this.level, 10)` in the previous step sends status byte 10 for this mob to the level
        // before `S().n()` is called.
        this.nmsMob.S().n();
    }

    public void stop() {
        this.digTimer = 0;
    }

    public boolean c() {
        // The goal keeps running while the countdown is above zero, and `stop` zeroes it to end
        // early.
        return this.digTimer > 0;
    }

    public void a() {
        // Clamped so repeated ticks after expiry stay at 0 instead of going negative.
        this.digTimer = Math.max(0, this.digTimer - 1);
        // Exact equality means the block change happens on a single tick of the countdown, not on
        // every tick after it.
        if (this.digTimer == a(4)) {
            BlockPosition indicatedAt = this.nmsMob.dx();
            IBlockData blockData = this.level.a_(indicatedAt);
            if (blockMatcher.test(blockData)) {
                // The last argument is true when the `GameRules.d` check on the level fails, and
                // the block is removed only if the event returns true.
                if (CraftEventFactory.callEntityChangeBlockEvent(this.nmsMob, indicatedAt, blockData.y().g(), !a(this.level).P().c(GameRules.d))) {
                    this.level.b(indicatedAt, false);
                }

                this.nmsMob.V();
            } else {
                BlockPosition belowPos = indicatedAt.e();
                if (this.level.a_(belowPos).a(Blocks.i)) {
                    // Same event and game-rule pattern, but the new state passed is `Blocks.j.m()`
                    // at the block below.
                    if (CraftEventFactory.callEntityChangeBlockEvent(this.nmsMob, belowPos, Blocks.j.m(), !a(this.level).P().c(GameRules.d))) {
                        this.level.c(2001, belowPos, Block.j(Blocks.i.m()));
                        // Flag 2 is passed to the block-set call, and `V()` runs below whether or
                        // not the event allowed the change.
                        this.level.a(belowPos, Blocks.j.m(), 2);
                    }

                    this.nmsMob.V();
                }

            }
        }
    }
}
