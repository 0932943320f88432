// Stand-in for the game server host (net.minecraft, Spigot-mapped names): plain, only the members this project calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.Vector3f;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherObject;
import net.minecraft.network.syncher.DataWatcherRegistry;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.World;

public class EntityArmorStand extends EntityLiving {
    /** Client flags: 0x01 small, 0x04 arms, 0x08 no base plate. */
    public static final DataWatcherObject<Byte> bS = new DataWatcherObject<>(15, DataWatcherRegistry.BYTE);
    /** Head pose. */
    public static final DataWatcherObject<Vector3f> bT = new DataWatcherObject<>(16, DataWatcherRegistry.ROTATIONS);
    /** Right arm pose. */
    public static final DataWatcherObject<Vector3f> bW = new DataWatcherObject<>(19, DataWatcherRegistry.ROTATIONS);

    public EntityArmorStand(World level, double x, double y, double z) {
        super(EntityTypes.ARMOR_STAND, level);
        setPosRaw(x, y, z, 0, 0);
    }

    @Override
    protected void a(DataWatcher.a builder) {
        super.a(builder);
        builder.a(bS, (byte) 0);
        builder.a(bT, new Vector3f(0, 0, 0));
        builder.a(bW, new Vector3f(-15, 0, 10));
    }

    /** Sets invisible. */
    public void g(boolean invisible) {
        setSharedFlag(0x20, invisible);
    }

    /** Sets small. */
    public void b(boolean small) {
        setClientFlag(0x01, small);
    }

    /** Sets showing arms. */
    public void p(boolean arms) {
        setClientFlag(0x04, arms);
    }

    /** Sets no base plate. */
    public void v(boolean noBasePlate) {
        setClientFlag(0x08, noBasePlate);
    }

    /** Sets the head pose. */
    public void a(Vector3f pose) {
        au().a(bT, pose);
    }

    /** Sets the right arm pose. */
    public void d(Vector3f pose) {
        au().a(bW, pose);
    }

    private void setClientFlag(int bit, boolean set) {
        byte flags = au().a(bS);
        au().a(bS, (byte) (set ? flags | bit : flags & ~bit));
    }
}
