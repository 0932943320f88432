// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherObject;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.World;

public class EntityAreaEffectCloud extends Entity {
    /** Radius. */
    public static final DataWatcherObject<Float> a = new DataWatcherObject<>(8, DataWatcherRegistry.FLOAT);

    /** The potion contents. */
    public PotionContents u_3 = PotionContents.a;
    private int duration;
    private int waitTime;

    public EntityAreaEffectCloud(World level, double x, double y, double z) {
        super(EntityTypes.AREA_EFFECT_CLOUD, level);
        setPosRaw(x, y, z, 0, 0);
    }

    @Override
    protected void a(DataWatcher.a builder) {
        super.a(builder);
        builder.a(a, 3.0f);
    }

    /** Sets the duration. */
    public void a(int duration) {
        this.duration = duration;
    }

    /** Sets the wait time. */
    public void c(int waitTime) {
        this.waitTime = waitTime;
    }

    /** Sets the radius. */
    public void a(float radius) {
        au().a(a, radius);
    }

    /** Sets the potion contents. */
    public void a(PotionContents contents) {
        this.u_3 = contents;
    }
}
